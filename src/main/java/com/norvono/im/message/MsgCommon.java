/*
 * Base datagram message that encodes a 9-byte big-endian header (sequence number, session ID, type
 * byte) followed by raw payload bytes, and decodes the same layout back. When scrambled is set,
 * encode scrambles the whole buffer and decode descrambles it first, both through one static
 * MsgScrambler, so the flag must be set before either call. Subclasses fill the payload by
 * overriding encodePayload(DataOutputStream) and read it by overriding
 * decodePayload(DataInputStream). decode also sets the key from session ID and sequence number.
 * The same object carries sending state (retry count, retry interval, send state, timer task,
 * address and port), which it stores without acting on.
 */
package com.norvono.im.message;

import com.norvono.im.message.handler.MsgScrambler;
import com.norvono.im.message.handler.SendTimerTask;
import com.norvono.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class MsgCommon {

	public static final byte TYPE_ENCAPSULATED_SERVICE = (byte)0x005a;
	public static final byte TYPE_SERVICE = (byte)0x0059;
	public static final byte TYPE_ACKABLE_KEEP_ALIVE = (byte)0x0009;
	public static final byte TYPE_NONACKABLE_KEEP_ALIVE = (byte)0x0047;
	public static final byte TYPE_ACKABLE_GATEWAY_INFO = (byte)0x0007;
	public static final byte TYPE_ACK = (byte)0x000c;
	
	public static final byte SCRAMBLE_BITMASK = (byte)0x80;
	
	/**
	 * Values for stateSend; a new message starts at 0, which is STATE_SEND_NOT_SEND.
	 */
	public static final int STATE_SEND_NOT_SEND = 0;
	public static final int STATE_SEND_SEND = 1;
	public static final int STATE_SEND_TIMEOUT = 2;
	public static final int STATE_SEND_ERROR = 3;

	/**
	 *  Header fields are encoded using network byte order (big endian).
	 *  
	 *  sequenceNumber: 4 bytes
	 *  sessionId: 4 bytes
	 *  messageType: 1 byte
	 *  payload: variable length based on message.
	 *  
	 *  When scrambling is enabled, the whole encoded message is scrambled.
	 */
	private int sequenceNumber;
	private int sessionID;
	private byte type;
	private byte[] payload;
	/**
	 * Lookup key of the form sessionID-sequenceNumber; for example, session 7 and sequence 42 give
	 * "7-42".
	 */
	private String key;
	
	private boolean scrambled;

	/**
	 * Position of the type byte in an unscrambled encoding, right after the two 4-byte ints.
	 */
	public static final int OFFSET_TYPE = 8;
	
	private boolean notAcked;
	private int retry = 3;
	private int stateSend;
	private long retryInterval;
	private SendTimerTask sendTimerTask;
	
	private InetAddress address;
	private int port;
	/**
	 * Shared by every instance, so all messages scramble the same way.
	 */
	private static final MsgScrambler scrambler = new MsgScrambler();
	
	public MsgCommon() {
		retryInterval = 4000;
	}
	
	public MsgCommon(byte type) {
		this();
		this.type = type;
	}
	
	/**
	 * Copies every field except sendTimerTask, which stays null; the payload array is duplicated,
	 * not shared.
	 */
	public MsgCommon(MsgCommon other) {
		sequenceNumber = other.sequenceNumber;
		sessionID = other.sessionID;
		type = other.type;
		if(other.payload==null)payload = null;
		else {
			payload = new byte[other.payload.length];
			System.arraycopy(other.payload, 0, payload, 0, payload.length);
		}
		scrambled = other.scrambled;
		notAcked = other.notAcked;
		address = other.address;
		port = other.port;
		key = other.key;
		retry = other.retry;
		stateSend = other.stateSend;
		retryInterval = other.retryInterval;
	}
	
	/**
	 * An empty payload encodes to exactly 9 bytes; the payload has no length prefix, so its size
	 * is whatever follows the header.
	 */
	public byte[] encode() throws IOException {
		encodePayload();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream buf = new DataOutputStream(out);

		buf.writeInt(sequenceNumber);
		buf.writeInt(sessionID);
		buf.writeByte(type);
		writeBytes(buf,payload);
		byte[] data = out.toByteArray();
		// Scrambles in place over the full array after the header and payload are written.
		if(isScrambled()) scrambler.scramble(data,data.length);
		return data;
	}
	
	/**
	 * Descrambling changes the caller's array in place, and only the first length bytes are read.
	 */
	public void decode(byte[] data, int length) throws IOException {
		if(isScrambled()) scrambler.descramble(data,length);
		ByteArrayInputStream in = new ByteArrayInputStream(data,0,length);
		DataInputStream buf = new DataInputStream(in);
		sequenceNumber = buf.readInt();
		sessionID = buf.readInt();
		byte receivedType = buf.readByte();
		// Everything after the 9-byte header becomes the payload, because available() on a
		// ByteArrayInputStream is the exact number of bytes left.
		payload = new byte[buf.available()];
		buf.read(payload);
		// A type of 0 accepts whatever type arrives. A mismatch throws only after the sequence
		// number, session ID and payload have already been overwritten.
		if(type==0)type = receivedType;
		else if(receivedType!=type) {
			throw new IOException("incorrect message type (received="+receivedType+", expected="+type+")");
		}
		decodePayload();
		setKey();
	}
	
	/**
	 * Builds the payload only while it is null, so a payload from setPayload or an earlier encode
	 * is reused as is, and later field changes are not picked up.
	 */
	public void encodePayload() throws IOException {
		if(payload==null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream buf = new DataOutputStream(out);
			encodePayload(buf);
			payload = out.toByteArray();
		}
	}
	
	protected void encodePayload(DataOutputStream buf) throws IOException {
	}
	
	protected void decodePayload() throws IOException {
		// A null payload is decoded as zero bytes.
		ByteArrayInputStream in = new ByteArrayInputStream((payload==null)?(new byte[0]):payload);
		DataInputStream buf = new DataInputStream(in);
		decodePayload(buf);
		// Any byte the subclass leaves unread makes decoding fail.
		if(in.available()>0) {
			throw new IOException("all payload bytes were not used during decoding ("+in.available()+" remain)");
		}
	}
	
	/**
	 * Skipping everything lets the base class accept any payload; the bytes stay in the payload
	 * field.
	 */
	protected void decodePayload(DataInputStream buf) throws IOException {
		// by default, don't decode anything
		buf.skipBytes(buf.available());
	}
	
	protected static void writeUTF(DataOutputStream buf,String val) throws IOException {
		// A null string is written as an empty string, which is a 2-byte zero length.
		if(val!=null) buf.writeUTF(val);
		else buf.writeUTF("");
	}
	
	protected static void writeBytes(DataOutputStream buf,byte[] val) throws IOException {
		if(val!=null && val.length>0) buf.write(val);
	}

	/**
	 * Writes a 2-byte length then the bytes, and returns the byte count without the prefix. A
	 * length above 65535 keeps only its low 16 bits in the prefix; for example, 70000 is written
	 * as 4464.
	 */
	protected static int writeLengthAndBytes(DataOutputStream buf,byte[] val) throws IOException {
		int size = 0;
		if(val!=null && val.length>0) {
			buf.writeShort(val.length);
			buf.write(val);
			size = val.length;
		} else {
			buf.writeShort(0);
		}
		return size;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(getClass().getSimpleName()).append("[");
		result.append("sessionId=").append(sessionID);
		result.append((sequenceNumber==0)?"":(", sequenceNumber="+sequenceNumber));
		result.append(", messageType=").append((int)type);
		// printable trims its prefix, so ", " becomes "," and the output reads
		// "messageType=12,payload=[...]"; it adds nothing when dataToString is empty.
		result.append(printable(", ",dataToString()));
		result.append("]");
		return result.toString();
	}

	/**
	 * Returns an empty string when there is no payload; subclasses can override it to show decoded
	 * fields.
	 */
	protected String dataToString() {
		return printableHex("payload",payload);
	}
	
	protected static String printable(String pre,String val) {
		return printable(pre,val,null);
	}
	
	protected static String printable(String pre,String val,String post) {
		String s = printable(val);
		return (s.length()>0)?(printable(pre,true)+s+printable(post,true)):s;
	}
	
	protected static String printable(String val) {
		return printable(val,false);
	}
	
	protected static String printable(String val,boolean isTrim) {
		if(val==null) val = "";
		else if(isTrim) val = val.trim();
		return val;
	}
	
	protected static String printableHex(String name,byte[] val) {
		String s = "";
		if(val!=null && val.length>0) {
			s = name + "=[" + Utils.bytesInHex(val,val.length) + "]";
		}
		return s;
	}
	
	public void setSequenceNumber(int val) {
		sequenceNumber = val;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	public void setSessionID(int val) {
		sessionID = val;
	}
	public int getSessionID() {
		return sessionID;
	}
	
	public void setType(byte val) {
		type = val;
	}
	public byte getType() {
		return type;
	}
	
	/**
	 * Stores the array itself; a non-null payload makes encode skip encodePayload.
	 */
	public void setPayload(byte[] val) {
		payload = val;
	}
	public byte[] getPayload() {
		return payload;
	}
	
	public void setKey(String val) {
		key = val;
	}
	public void setKey() {
		key = getSessionID()+"-"+getSequenceNumber();
	}
	public String getKey() {
		return key;
	}
	
	public void setScrambled(boolean val) {
		scrambled = val;
	}
	public boolean isScrambled() {
		return scrambled;
	}
	
	public void setNotAcked(boolean val) {
		notAcked = val;
	}
	public boolean getNotAcked() {
		return notAcked;
	}
	
	public void setRetry(int value) {
		retry = value;
	}
	public int getRetry() {
		return retry;
	}
	
	public void setSendTimerTask(SendTimerTask val) {
		sendTimerTask = val;
	}
	public SendTimerTask getSendTimerTask() {
		return sendTimerTask;
	}
	
	public void setAddress(InetAddress val) {
		address = val;
	}
	public InetAddress getAddress() {
		return address;
	}
	
	public void setPort(int val) {
		port = val;
	}
	public int getPort() {
		return port;
	}
	
	public long getRetryInterval() {
		return retryInterval;
	}
	
	public void setRetryInterval(long retryInterval) {
		this.retryInterval = retryInterval;
	}
	
	public int getStateSend() {
		return stateSend;
	}
	public void setStateSend(int stateSend) {
		this.stateSend = stateSend;
	}

}
