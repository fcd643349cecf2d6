/*
 * Plain unit test of the lock frame's byte layout: 16 bytes, "vo" as 0x76 0x6F, then the password
 * and lock number as ASCII digits, the type and the sid.
 */
package ebike.com.app.ralvivex;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/** The 16-byte frame the lock reads: "vo", password (4), lock number (8), type, sid. */
public class LockMessageTest {

    @Test
    public void frameLaysOutKeyPasswordLockNumberTypeAndSid() {
        LockMessage message = new LockMessage();
        message.setKey("vo");
        message.setPassword("1234");
        message.setCarNo("09080036");
        // Type 0x04 is the open request.
        message.setType((byte) 0x04);
        message.setSid((byte) 1);
        assertArrayEquals(new byte[]{0x76, 0x6F, '1', '2', '3', '4', '0', '9', '0', '8', '0', '0', '3', '6', 0x04, 0x01},
                message.getBytes());
    }
}
