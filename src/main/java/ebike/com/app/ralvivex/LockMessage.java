/*
 * Holds the fields of one lock command and serialises them in the order key, password, carNo, type
 * and sid. The key adds one byte per char, the password is fixed at 4 bytes and carNo at 8,
 * followed by one type byte and one sid byte. With a two-char key this makes 16 bytes.
 * LockBluetooh changes type and calls getBytes again before each write.
 */
package ebike.com.app.ralvivex;

import java.util.ArrayList;
import java.util.List;

public class LockMessage {
    private String key;//长度2
    private String password;//长度4
    private String carNo;//长度8
    private byte type;
    private byte sid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getSid() {
        return sid;
    }

    public void setSid(byte sid) {
        this.sid = sid;
    }

    /**
     * Example: a two-char key, password "1234", carNo "09080036", type 4 and sid 1 give 2+4+8+1+1
     * = 16 bytes.
     */
    public byte[] getBytes() {
        List<Byte> bytesList = new ArrayList<Byte>();
        //两个字节
        byte[] bytes = DataPackageUtil.string2ASCII(key);
        for (int i = 0; i < bytes.length; i++) {
            bytesList.add(bytes[i]);
        }
        //四个字节
        bytes = DataPackageUtil.StringBoByte(password, 4);
        for (int i = 0; i < bytes.length; i++) {
            bytesList.add(bytes[i]);
        }
        //8个字节
        bytes = DataPackageUtil.StringBoByte(carNo, 8);
        for (int i = 0; i < bytes.length; i++) {
            bytesList.add(bytes[i]);
        }
        //一个字节
        bytesList.add(type);
        //一个字节
        bytesList.add(sid);

        byte[] byts = new byte[bytesList.size()];
        for (int i = 0; i < bytesList.size(); i++) {
            byts[i] = bytesList.get(i);
        }
        return byts;
    }
}
