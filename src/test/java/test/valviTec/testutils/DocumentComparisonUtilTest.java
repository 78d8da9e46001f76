/*
 * Exercises DocumentComparisonUtil.compareDocuments, which compares a reference XML document with
 * a result document and can skip nodes whose paths match regular expressions in an ignore list.
 * The first test parses pairs of input files from the inp directory and expects every pair to
 * compare equal with the last argument set to true, where a difference throws an AssertionError.
 * The second test builds small documents in memory with the status helper and checks how
 * differences are reported: as false when the last argument is false, and as an AssertionError
 * naming the node's indexed path when it is true.
 */
package test.valviTec.testutils;

import com.valviTec.commons.exception.XMLException;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.testutils.DocumentComparisonUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.xpath.XPathExpressionException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentComparisonUtilTest {
	/**
	 * Input files are resolved against the working directory, under ./source/ plus the package
	 * path, so the test must run from the project root.
	 */
	private static final String PACKAGE_DIRECTORY_NAME = "./source/"+DocumentComparisonUtilTest.class.getPackage().getName().replace('.', '/');
	/**
	 * Resolves to ./source/test/valviTec/testutils/inp/, and every input file name below is
	 * appended to it.
	 */
	private static final String INP_DIRECTORY_NAME = PACKAGE_DIRECTORY_NAME +"/inp/";
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Every call passes true, so any reported difference fails this test through the
	 * AssertionError thrown inside compareDocuments; the method makes no assertions of its own.
	 */
	@Test
	public void test() throws XPathExpressionException, XMLException {
		Document tstDoc = XMLUtil.createDocument();
		Element rootElm = tstDoc.createElement("Root");
		tstDoc.appendChild(rootElm);
		// The array gives the attribute name and value for the new Test1 element under Root.
		XMLUtil.addChild(rootElm, "Test1", "This is a test",new String[]{"attr1","value1"});
		// A document compared with itself, with no ignore list, sets the baseline that identical
		// input passes.
		DocumentComparisonUtil.compareDocuments(tstDoc, tstDoc, null, true);
		
		Document reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"bookstore.inp"));
		Document result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"bookstore-altered.inp"));
		// Expected to pass with no ignore list even though the result file is an altered copy, so
		// any difference the comparison reports here fails the test.
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);
		
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"irdam_1.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"irdam_1_ref.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);
		
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"sim1.inp"));
		// The same file is parsed on both sides, so two separately parsed copies must compare
		// equal.
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"sim1.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);
		
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"publish_1.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"publish_1_extra.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);
		
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"publish_2.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"publish_2_extra.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);
		
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"broadcast_1.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"broadcast_1.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);	
		
		ArrayList<String> ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{".*/@g", ".*/c\\[.*"}));
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"unordered_1part1.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"unordered_1part2.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, true);	
		
		// The time and messageId attributes are skipped wherever they occur, so only the remaining
		// content of the two files must match.
		ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{".*/@time", ".*/@messageId"}));
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"xmlcomments_1_yes.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"xmlcomments_1_no.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, true);	

		// The last entry spells out every step with its index, so only that single
		// StateDescription is ignored and its siblings are still compared.
		ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{".*/@time", ".*/@messageId","//Broadcast/Payload\\[1\\]/SensorData\\[1\\]/Status\\[1\\]/StateDescription\\[1\\]"}));
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"absolutignore_1_ref.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"absolutignore_1_res.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, true);	
		
		// In these namespaced inputs, path steps are written with a leading colon before each
		// element name.
		ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{"//:Request/:RequestedByHostMachine\\[1\\]"}));
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"withnamespace_1_ref.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"withnamespace_1_res.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, true);	
		
		// DataObject\\[1\\] skips only the first DataObject under each parent. Later ones are
		// still compared.
		ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{".*/@time", ".*/@messageId",".*/DataObject\\[1\\]"}));
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"numberedignore_1_ref.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"numberedignore_1_res.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, true);	
		
		// The same file is parsed on both sides, so two namespaced parses must compare equal
		// without an ignore list.
		reference = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"withnamespace_2_ref.inp"));
		result = XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"withnamespace_2_ref.inp"));
		DocumentComparisonUtil.compareDocuments(reference, result, null, true);

	}

	/**
	 * Both documents are built identically apart from the second StateDescription text, so the
	 * single difference sits at a known path.
	 */
	@Test
	public void testDifferences() throws XMLException {
		Document reference = status("Open", "Ready");
		Document result = status("Open", "Fault");
		// With false as the last argument, a difference is returned as false instead of being
		// thrown.
		assertFalse(DocumentComparisonUtil.compareDocuments(reference, result, null, false));
		AssertionError error = assertThrows(AssertionError.class, () -> DocumentComparisonUtil.compareDocuments(reference, result, null, true));
		// Indexes count same-named siblings from 1, so the changed second StateDescription is
		// reported as StateDescription[2].
		assertTrue(error.getMessage().contains("//Broadcast/Payload[1]/SensorData[1]/Status[1]/StateDescription[2]"));
		
		// Only the first StateDescription is ignored, so a change in the second still fails.
		ArrayList<String> ignoreLst = new ArrayList<String>(Arrays.asList(new String[]{"//Broadcast/Payload\\[1\\]/SensorData\\[1\\]/Status\\[1\\]/StateDescription\\[1\\]"}));
		assertFalse(DocumentComparisonUtil.compareDocuments(reference, result, ignoreLst, false));
		
		Document extra = status("Open", "Ready");
		// The extra document matches reference except for one added Extra element under the
		// Broadcast root, so an element present only in the result must still be reported.
		XMLUtil.addChild(extra.getDocumentElement(), "Extra", "x", new String[0]);
		assertFalse(DocumentComparisonUtil.compareDocuments(reference, extra, null, false));
		
		// A missing input file surfaces as XMLException from parsing, before any comparison takes
		// place.
		assertThrows(XMLException.class, () -> XMLUtil.parseDocument(new File(INP_DIRECTORY_NAME+"missing.inp")));
	}
	
	// Builds //Broadcast/Payload/SensorData/Status with two StateDescription children.
	private static Document status(String first, String second) throws XMLException {
		Document doc = XMLUtil.createDocument();
		doc.appendChild(doc.createElement("Broadcast"));
		// The status variable starts at the root and is reassigned to each newly added child, so
		// after the loop it points at Status.
		Element status = doc.getDocumentElement();
		for (String name : new String[]{"Payload", "SensorData", "Status"}) {
			// Intermediate elements are given null text, so they carry only their single child.
			status = XMLUtil.addChild(status, name, null, new String[0]);
		}
		// Adding first before second fixes their order, so first becomes StateDescription[1] and
		// second becomes StateDescription[2], as the path checks above rely on.
		XMLUtil.addChild(status, "StateDescription", first, new String[0]);
		XMLUtil.addChild(status, "StateDescription", second, new String[0]);
		return doc;
	}

}
