/*
 * Builds a 32-character client identifier, taken from the native layer or made from a random UUID,
 * and separately derives a hex identifier from the device ID, build serial and line number.
 * getUUid keeps the result in clitent_Id, so later calls on the same instance skip createUUID.
 * createUUID prefers NativeMethod.getchinaUuid and, failing that, generates an id and hands it to
 * NativeMethod.setuuid. get_prevUUID XORs the device ID with a fixed key and the serial with the
 * line number, then XORs those two results, hex-encodes them through StringToUnicode and cuts the
 * result to 32 characters.
 */
package Bluepin.lib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.UUID;

public class NDKuuid {

    /**
     * Cache for getUUid; it starts empty, and any value under 32 characters counts as unset.
     */
    private String clitent_Id = "";

    /**
     * Returns the cached id only when it has at least 32 characters; otherwise it builds one
     * through createUUID and stores it, so repeated calls return the same value.
     */
    public String getUUid() {
        if (!clitent_Id.equals("") && clitent_Id.length() >= 32)
            return clitent_Id;
        clitent_Id = createUUID();
        return clitent_Id;
    }

    private String createUUID() {
        // A native id of 32 or more characters is returned as is and is not passed back through
        // setuuid.
        String uuid = NativeMethod.getchinaUuid();
        if (!uuid.equals("") && uuid.length() >= 32)
            return uuid;

        UUID wuuid = UUID.randomUUID();
        String read = wuuid.toString();
        // UUID.toString gives 36 characters with four dashes, so removing them leaves 32 hex
        // digits.
        uuid = read.replaceAll("-", "");
        if (uuid.length() > 32) {
            uuid = uuid.substring(0, 32);
        } else if (uuid.length() < 32) {
            // Appends random digits from 0 to 8 one at a time, since nextInt(9) excludes 9, and
            // stops once the length reaches 32.
            for (int i = 0; i < 32; i++) {
                uuid += (new Random().nextInt(9));
                if (uuid.length() >= 32)
                    break;
            }
        }
        // Stores the generated id in the native layer so that a later getchinaUuid call can return
        // it.
        NativeMethod.setuuid(uuid);

        return uuid;
    }

    public String get_prevUUID(Context mContext) {
        // Each input is shaped to 16 characters so that the XOR steps pair up character for
        // character.
        int XORLENGTH = 16;

        String PAT_FIRST_KEY = "BLUEPINPATTENKEY";
        //deviceid
        String Di = ((TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        if (Di == null)
            Di = "1111111111111111";

        if (Di != null) {
            if (Di.length() < XORLENGTH) {
                for (int i = 0; i < (XORLENGTH - Di.length()); i++)
                    Di += "1";
            } else if (Di.length() > XORLENGTH) {
                // Device IDs longer than 16 characters keep only their first 16.
                Di = Di.substring(0, XORLENGTH);
            }
        }
        //serial id
        String Serial = android.os.Build.SERIAL;
        if (Serial == null)
            Serial = "1111111111111111";
        else if (Serial.length() < XORLENGTH)
            Serial += "1";
        else if (Serial.length() > XORLENGTH)
            Serial = Serial.substring(0, XORLENGTH);

        //phone number
        TelephonyManager tel = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String potentialNumber = tel.getLine1Number();
        if (potentialNumber == null)
            potentialNumber = "1111111111111111";
        else {
            potentialNumber.replace("+", "1");
            if (potentialNumber.length() < XORLENGTH) {
                potentialNumber += "1";
            } else if (potentialNumber.length() > XORLENGTH) {
                potentialNumber = potentialNumber.substring(0, XORLENGTH);
            }
        }
        // The XOR result is as long as the shorter input, so a 16-character ID against the
        // 16-character key gives 16 characters.
        String First_ID = StringXorCalculater(Di, PAT_FIRST_KEY);
        String Sec_ID = StringXorCalculater(Serial, potentialNumber);
        // A short result gets sixteen '1' characters appended rather than being padded to exactly
        // 16, so 10 characters become 26.
        if (First_ID.length() < XORLENGTH) {
            for (int i = 0; i < XORLENGTH; i++)
                First_ID += "1";
        }
        if (Sec_ID.length() < XORLENGTH) {
            for (int i = 0; i < XORLENGTH; i++)
                Sec_ID += "1";
        }

        String Total_ID = StringXorCalculater(First_ID, Sec_ID);

        // Characters below 0x100 each become two hex digits, so 16 XORed ASCII characters give 32
        // digits. Higher codes give more digits, which the cut to 32 trims.
        Total_ID = StringToUnicode(Total_ID);
        if (Total_ID.length() > 32) {
            Total_ID = Total_ID.substring(0, 32);
        }

        return Total_ID;
    }

    /**
     * Delegates straight to stringToHex.
     */
    public String StringToUnicode(String inputString) {
        return stringToHex(inputString);
    }

    /**
     * Expects an even number of hex digits, because an odd count makes the final substring call
     * throw. Each pair becomes one byte, for example "41" becomes 0x41, and the bytes are decoded
     * as UTF-8.
     */
    public String hexToString(String argHex) {

        ByteBuffer buff = ByteBuffer.allocate(argHex.length() / 2);

        for (int i = 0; i < argHex.length(); i += 2) {
            buff.put((byte) Integer.parseInt(argHex.substring(i, i + 2), 16));
        }
        ((Buffer) buff).rewind();

        // The rewind above resets the position to 0. Without it, decode would start at the end of
        // the buffer and return an empty string.
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = cs.decode(buff);

        return cb.toString();
    }

    public String stringToHex(String argStr) {

        String strTemp = "";

        for (int i = 0; i < argStr.length(); i++) {
            // %02X pads each code to at least two uppercase digits, so 'A' (65) gives "41" and a
            // newline gives "0A". Codes above 0xFF produce three or four digits.
            strTemp += String.format("%02X", (int) argStr.charAt(i));
        }

        return strTemp;
    }

    public String StringXorCalculater(String orgL, String orgR) {
        StringBuilder builder = new StringBuilder();
        // Stops at the shorter string, so "AB" with "1" yields one character: 'A' (0x41) XOR '1'
        // (0x31) is 0x70, which is 'p'.
        for (int j = 0; (j < orgL.length() && (j < orgR.length())); j++) {

            builder.append((char) (orgL.charAt(j) ^ orgR.charAt(j)));
        }

        return builder.toString();
    }
}
