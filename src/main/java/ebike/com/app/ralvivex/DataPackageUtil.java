/*
 * Frames byte messages for a link that marks frame boundaries with 0x7e. Encapsulation appends an
 * XOR checksum, escapes 0x7e as 0x7d 0x02 and 0x7d as 0x7d 0x01, and wraps the result in 0x7e
 * flags. Decapsulation undoes the escapes, recomputes the XOR and returns the payload without its
 * checksum, or null when the checksum does not match. The remaining helpers turn ints, shorts and
 * strings into big-endian or fixed-width byte fields; LockMessage builds its payload with
 * string2ASCII and StringBoByte.
 */
package ebike.com.app.ralvivex;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DataPackageUtil {
    /**
     * 转义，解包
     */
    public static byte[] escapeAndMsgDecapsulation(byte[] sockmsg) {
        byte[] esc_data = new byte[sockmsg.length - 2];
        byte crc = 0;  // crc校驗碼
        int pos = 0;

        for (int i = 1; i < sockmsg.length - 1; i++) {
            // An escape pair yields one decoded byte, and the extra i++ skips its second byte.
            if ((sockmsg[i] == 0x7d)
                    && (sockmsg[i + 1] == 0x02)) {
                esc_data[pos] = 0x7e;
                pos++;
                i++;
            } else if ((sockmsg[i] == 0x7d)
                    && (sockmsg[i + 1] == 0x01)) {
                esc_data[pos] = 0x7d;
                pos++;
                i++;
            } else {
                esc_data[pos] = sockmsg[i];
                pos++;
            }
        }

        // The XOR covers every decoded byte except the last one, which carries the received
        // checksum.
        for (int ii = 0; ii < (pos - 1); ii++) {
            crc ^= esc_data[ii];
        }

        // On a mismatch the caller gets null; on a match the copy drops the checksum and the
        // unused tail of the buffer.
        if (crc != esc_data[pos - 1]) {
            esc_data = null;
        } else {
            esc_data = Arrays.copyOf(esc_data, pos - 1);
        }
        return esc_data;
    }

    /**
     * 转义加包
     */
    public static byte[] EscapeAndMsgEncapsulation(byte[] msg) {

        // Only the low 8 bits reach the frame through the (byte) cast, so sign extension into the
        // char's upper bits does not change the result.
        char crc = 0;   // crc校驗碼
        int pos = 0;

        byte[] msgByte = msg;
        byte[] tmpByte = new byte[msgByte.length + 1];
        for (int i = 0; i < msgByte.length; i++) {
            tmpByte[i] = msgByte[i];
            crc ^= (char) msgByte[i];
        }
        // The checksum is escaped like payload data, so it can itself become a two-byte pair.
        tmpByte[msgByte.length] = (byte) crc;

        int NeedEscCnt = 0; // 需要转义的字符数

        // 计算需要转义的字符数
        for (int i = 0; i < msgByte.length + 1; i++) {
            if ((tmpByte[i] == 0x7e) || (tmpByte[i] == 0x7d)) {
                NeedEscCnt++;
            }
        }

        msgByte = new byte[tmpByte.length + 1 + NeedEscCnt + 1];

        msgByte[pos++] = 0x7e;
        for (int i = 0; i < tmpByte.length; i++) {
            if (tmpByte[i] == 0x7e) {
                msgByte[pos++] = 0x7d;
                msgByte[pos++] = 2;
            } else if (tmpByte[i] == 0x7d) {
                msgByte[pos++] = 0x7d;
                msgByte[pos++] = 1;
            } else {
                msgByte[pos++] = tmpByte[i];
            }
        }
        msgByte[pos++] = 0x7e;

        return msgByte;
    }

    /**
     * 把int转为4位Byte数组
     */
    public static byte[] intToByte(int param) {
        // Big-endian order: 0x01020304 becomes {01, 02, 03, 04}. The byte casts keep only the low
        // 8 bits of each shifted value.
        byte[] rtnbyte4 = new byte[4];
        rtnbyte4[0] = (byte) (param >> 24);
        rtnbyte4[1] = (byte) ((param & 0x00FF0000) >> 16);
        rtnbyte4[2] = (byte) ((param & 0x0000FF00) >> 8);
        rtnbyte4[3] = (byte) (param & 0x000000FF);
        return rtnbyte4;
    }

    /**
     * Big-endian order: 0x1234 becomes {12, 34}.
     */
    public static byte[] shortToByte(short param) {
        byte[] rtnbyte2 = new byte[2];
        rtnbyte2[0] = (byte) (param >> 8);
        rtnbyte2[1] = (byte) (param & 0x00FF);
        return rtnbyte2;
    }

    /**
     * Returns exactly maxLength bytes of the string in the platform default charset, truncated or
     * zero-padded. For example, "ab" with 4 gives 61 62 00 00, and "123456" with 4 gives only
     * "1234". A null, empty or all-whitespace string gives maxLength zero bytes.
     */
    public static byte[] StringBoByte(String str, int maxLength) {
        byte[] rtnBytes;
        if (str != null && !str.trim().equals("")) {
            rtnBytes = new byte[maxLength];
            byte[] tmpbytes = str.getBytes();
            int tmpLength = tmpbytes.length;
            if (tmpLength > maxLength) {
                tmpLength = maxLength;
            }
            int index = 0;
            for (int i = 0; i < tmpLength; i++, index++) {
                rtnBytes[index] = tmpbytes[i];
            }
            for (int i = 0; i < maxLength - tmpLength; i++, index++) {
                rtnBytes[index] = 0x00;
            }
        } else {
            rtnBytes = new byte[maxLength];
            for (int i = 0; i < maxLength; i++) {
                rtnBytes[i] = 0x00;
            }
        }
        return rtnBytes;
    }

    /**
     * The cast keeps only the low 8 bits of the UTF-16 char, so only characters below 256 survive
     * unchanged.
     */
    public static byte char2ASCII(char c) {
        return (byte) c;
    }

    /**
     * Returns null for a null or empty string; otherwise it gives one byte per char with no
     * padding.
     */
    public static byte[] string2ASCII(String s) {
        byte[] bytes = null;
        if (s != null && !"".equals(s)) {
            char[] chars = s.toCharArray();
            bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = char2ASCII(chars[i]);
            }
        }
        return bytes;
    }

    /**
     * Same fixed-width truncate-or-pad rule as StringBoByte, but the text is encoded as GB2312, so
     * a multi-byte character can be cut in half at maxLength.
     */
    public static byte[] StringToByte(String str, int maxLength){
        byte[] rtnBytes;
        if (str != null && !str.trim().equals("")) {
            rtnBytes = new byte[maxLength];
            byte[] tmpbytes = null;
            try {
                tmpbytes = str.getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int tmpLength = tmpbytes.length;
            if (tmpLength > maxLength) {
                tmpLength = maxLength;
            }
            int index = 0;
            for (int i = 0; i < tmpLength; i++, index++) {
                rtnBytes[index] = tmpbytes[i];
            }
            for (int i = 0; i < maxLength - tmpLength; i++, index++) {
                rtnBytes[index] = 0x00;
            }
        } else {
            rtnBytes = new byte[maxLength];
            for (int i = 0; i < maxLength; i++) {
                rtnBytes[i] = 0x00;
            }
        }
        return rtnBytes;
    }

}
