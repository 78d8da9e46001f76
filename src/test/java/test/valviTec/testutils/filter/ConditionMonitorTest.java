/*
 * Tests ConditionMonitor through anonymous subclasses that override testCondition: one turns true
 * after 50 ms and must be reported true, after which a second monitor call must throw
 * IllegalStateException; the other stays false and must return false.
 */
package test.valviTec.testutils.filter;

import com.valviTec.testutils.filter.ConditionMonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConditionMonitorTest {

	@Test
	public void testConditionComesTrue() {
		final long startTime = System.currentTimeMillis();
		ConditionMonitor monitor = new ConditionMonitor() {
			@Override
			protected boolean testCondition() {
				return System.currentTimeMillis()-startTime >= 50;
			}
		};
		assertTrue(monitor.monitor(5000));
		assertThrows(IllegalStateException.class, () -> monitor.monitor(5000));
	}

	@Test
	public void testTimeout() {
		ConditionMonitor monitor = new ConditionMonitor() {
			@Override
			protected boolean testCondition() {
				return false;
			}
		};
		long startTime = System.currentTimeMillis();
		assertFalse(monitor.monitor(100, 5));
		// The false result must come no sooner than the 100 ms limit.
		assertTrue(System.currentTimeMillis()-startTime >= 100);
	}
}
