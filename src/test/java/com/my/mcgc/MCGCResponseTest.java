/*
 * Checks how MCGCResponse.fromString reads a JSON reply built from status, data and error. Status
 * 0 is a success whose data can be read as an object or an array, and the other accessor returns
 * null. A positive status is an error that must still carry data, and a negative status is an
 * error with no data. In every error case the status becomes the error code and the error text
 * becomes its description. Text that is not JSON gives null, but valid JSON whose data is null
 * still parses.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MCGCResponseTest {
    @Test
    public void parsesEachStatusBranch() {
        MCGCResponse ok = MCGCResponse.fromString("{\"status\":0,\"data\":{\"id\":5}}");
        assertFalse(ok.isError());
        assertEquals(5, ok.dataAsObject().optInt("id"));
        assertNull(ok.dataAsArray());

        MCGCResponse conflict = MCGCResponse.fromString("{\"status\":1,\"data\":[1,2],\"error\":\"newer\"}");
        assertTrue(conflict.isError());
        assertEquals(2, conflict.dataAsArray().length());
        assertEquals(1, conflict.getError().getCode());
        assertEquals("newer", conflict.getError().getDescription());
        // A positive status without data is not a valid answer.
        assertNull(MCGCResponse.fromString("{\"status\":1,\"error\":\"newer\"}"));

        // Negative statuses reach getCode unchanged, here -48.
        MCGCResponse denied = MCGCResponse.fromString("{\"status\":-48,\"error\":\"no rights\"}");
        assertTrue(denied.isError());
        assertNull(denied.dataAsObject());
        assertEquals(-48, denied.getError().getCode());
    }

    @Test
    public void textThatIsNotJsonGivesNull() {
        assertNull(MCGCResponse.fromString("<html>502</html>"));
        assertNotNull(MCGCResponse.fromString("{\"status\":0,\"data\":null}"));
    }
}
