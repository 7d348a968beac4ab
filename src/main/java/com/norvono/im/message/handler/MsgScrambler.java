package com.norvono.im.message.handler;

import com.norvono.util.Utils;

/**
 * Class that handles scrambling of message payloads.
 */
public class MsgScrambler {

    
    /**
     * constructor
     */
    public MsgScrambler() {
        
    }
    
    /**
     * scrambles the message in the specified byte array.
     * @param buffer    the byte array where the message to be scrambled is located.
     * @param length    the length of the message data.
     */
    public void scramble(byte[] buffer, int length) {
        buffer[8] |= 0xffffff80;
        
        xor(buffer, length);
    }
    
    /**
     * descrambles the message in the specified byte array.
     * @param buffer    the byte array where the message to be descrambled is located.
     * @param length    the length of the message data.
     */
    public void descramble(byte[] buffer, int length) {
        buffer[8] &= 0x7f;
        
        xor(buffer, length);
    }
    
    /**
     * checks whether the message is scrambled.
     * @param buffer    the byte array where the message is located.
     * @return  true if the message is scrambled, false otherwise.
     */
    public boolean isMsgScrambled(byte[] buffer) {
        return (buffer[8] & 0xffffff80) == 0xffffff80 ? true : false;
    }
    
    /**
     * returns the descrambled message type located in the byte array
     * @param buffer    the byte array where the message is located.
     * @return  the descrambled message type.
     */
    public byte getDescrambledMsgType(byte[] buffer) {
        if (isMsgScrambled(buffer))
            return (byte)(buffer[8] & 0x7f);
        return buffer[8];
    }
    
    /**
     * performs xor operation on the message in the byte array.
     */
    private void xor(byte[] buffer, int length) {
        byte[] encryptionKey = new byte[4];
        System.arraycopy(buffer, 0, encryptionKey, 0, encryptionKey.length);
        Utils.xor(encryptionKey, 0, encryptionKey.length, buffer, 4, 4);
        Utils.xor(buffer, 9, length - 9, encryptionKey, 0, encryptionKey.length);
    }
}
