package com.norvono.im.message;

import com.norvono.util.NameValueList;
import com.norvono.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Service-level messages
 */
public class MsgService extends MsgCommon {
    public static final int DELIM_RECORD = 2;
    public static final String DELIM_FIELD = "\u0001";

    public static final int SVC_SECURITY = 10;
    public static final int SVC_GROUP_TALK_IM = 103;

    public static final int CMD_SECURE_SESSION_REQUEST = 2000;
    public static final int CMD_SECURE_SESSION_RESPONSE = 2001;
    public static final int CMD_SERVICE_CONNECT_REQUEST = 2002;
    public static final int CMD_SECURE_SESSION_DISCONNECT = 2004;
    public static final int CMD_UPGRADE_AVAILABLE = 2007;
    public static final int CMD_CONNECT_RESPONSE = 1001;
    public static final int CMD_ERROR = 1002;
    public static final int CMD_DISCONNECT_REQUEST = 1008;
    public static final int CMD_ENABLE_NOTIFICATION_REQUEST = 1011;
    public static final int CMD_ENABLE_NOTIFICATION_RESPONSE = 1012;

    public static final int CMD_C2S_BEGIN_AUDIO = 5000; 
    public static final int CMD_S2C_BEGIN_AUDIO_RESPONSE = 5001; 
    public static final int CMD_S2C_AUDIO_FAILURE = 5002; 
    public static final int CMD_S2C_BEGIN_AUDIO = 5003;
    public static final int CMD_C2S_AUDIO = 5004; 
    public static final int CMD_S2C_AUDIO = 5005; 
    public static final int CMD_C2S_END_AUDIO = 5006; 
    public static final int CMD_S2C_END_AUDIO = 5007; 
    public static final int CMD_C2S_AUDIO_NAK = 5008; 
    public static final int CMD_S2C_AUDIO_NAK = 5009; 
    public static final int CMD_C2S_AUDIO_DONE = 5010; 
    public static final int CMD_S2C_AUDIO_DONE = 5011; 
    public static final int CMD_S2C_AUDIO_TERMINATE = 5013;
    public static final int CMD_C2S_SAF_REQUEST = 5014;
    public static final int CMD_S2C_AUDIO_MESSAGE_WAITING = 5017;
    
    public static final int CMD_C2S_MESSAGE_READ = 6001; 
    public static final int CMD_S2C_MESSAGE_READ = 6002; 
    
    public static final int CMD_C2S_USER_PROFILE = 5050;
    public static final int CMD_S2C_USER_PROFILE = 5051;
    public static final int CMD_C2S_USER_PROFILE_UPDATE = 5052;

    public static final int CMD_C2S_TEXT_MESSAGE = 4011;
    public static final int CMD_S2C_TEXT_MESSAGE_ECHO = 4012;
    public static final int CMD_S2C_TEXT_MESSAGE = 4014;

    public static final int CMD_C2S_ADD_CONTACT_REQUEST = 4015;
    public static final int CMD_S2C_CONTACT_INVITE = 4018;
    public static final int CMD_PRESENCE_SUBSCRIPTION_REQUEST = 4004;

    public static final int CMD_S2C_PRESENCE_SUBSCRIPTION_ALLOW_NOTIFICATION = 4039;
    public static final int CMD_S2C_CONTACT_PRESENCE_UPDATE = 4002;
    public static final int CMD_S2C_ALL_PRESENCE = 4020;
    public static final int CMD_C2S_REFRESH_LISTS = 4021;
    public static final int CMD_S2C_CONTACT_LIST = 4022;
    public static final int CMD_S2C_BLOCKED_LIST = 4024;
    public static final int CMD_C2S_BLOCK_CONTACT = 4033;
    public static final int CMD_C2S_UNBLOCK_CONTACT = 4035;
    public static final int CMD_S2C_OFFLINE_NOTIFICATION = 4034;

    public static final int CMD_S2C_MESSAGE_COMPOSITION_NOTIFICATION = 4046;
    public static final int CMD_S2C_RECIPIENT_LEFT_CONVERSATION = 5019;

    public static final int CMD_C2S_CHECK_FOR_SUBSCRIBERS = 4051;
    public static final int CMD_S2C_SUBSCRIBER_LIST = 4052;
    public static final int CMD_DELIVER_STORED_MESSAGE = 1017;

    public static final byte OPTION_FRAGMENTED   = (byte)(0x01);
    public static final byte OPTION_COMPRESSED   = (byte)(0x02);
    public static final byte OPTION_INTERSERVICE = (byte)(0x08);
    public static final byte OPTION_ROUTE        = (byte)(0x80);
    public static final byte OPTION_ENCRYPTED    = (byte)(0x04);

    public static final byte ADJECTIVE_NOTACKED = (byte)(0x01);

    public static final byte STATUS_OK = 0;

    /* message fields (version dependent) */
    private byte version; // all versions
    
    private int  serviceID;         // all versions
    private int  command;           // all versions
    private byte status;            // all versions
    private byte adjective;         // version 2,3
    private byte options;
    private boolean fragmented;     // version 1,2,3
    private boolean compressed;     // version 1,2,3
    private boolean interservice;   // version 1,2,3
    private boolean encrypted;      // version 1,2,3
    private short optionalHeaderSize;        // version 3
    private short fragmentReference;  // version 1,2,3 (if fragmented=true)
    private int fragmentTotalSize;   // version 1,2,3 (if fragmented=true)
    private int fragmentByteOffset;  // version 1,2,3 (if fragmented=true)
    private short fragmentSize;       // version 1,2,3 (if fragmented=true)
    private int IVData;     // version 1,2,3 (if encrypted=true)
    private byte paddingSize; // version 1,2,3 (if encrypted=true)
    private short routeSize;
    private NameValueList route;     // all versions (optional in version 3)

    private short commandPayloadSize;
    private byte[] commandPayload; 

    public MsgService() {
        this(0, 0);
    }

    public MsgService(int serviceId, int command) {
        super(TYPE_SERVICE);
        this.version = (byte)3;
        this.command = command;
        this.serviceID = serviceId;
        status = STATUS_OK;
        records = new ArrayList<Object>();
        recordIndex = 0;
    }

    public MsgService(MsgService msg) {
        super(msg);
        this.version = msg.version;
        this.serviceID = msg.serviceID;
        this.command = msg.command;
        this.status = msg.status;
        this.adjective = msg.adjective;
        this.options = msg.options;
        this.fragmented = msg.fragmented;
        this.compressed = msg.compressed;
        this.interservice = msg.interservice;
        this.encrypted = msg.encrypted;
        this.optionalHeaderSize = msg.optionalHeaderSize;
        this.fragmentReference = msg.fragmentReference;
        this.fragmentTotalSize = msg.fragmentTotalSize;
        this.fragmentByteOffset = msg.fragmentByteOffset;
        this.fragmentSize = msg.fragmentSize;
        this.IVData = msg.IVData;
        this.paddingSize = msg.paddingSize;
        this.routeSize = msg.routeSize;
        this.route = msg.route == null ? null : new NameValueList(msg.route);
        this.commandPayloadSize = msg.commandPayloadSize;
        if (msg.commandPayload == null) {
            this.commandPayload = null;
        } else {
            this.commandPayload = new byte[msg.commandPayload.length];
            System.arraycopy(msg.commandPayload, 0, this.commandPayload, 0, this.commandPayload.length);
        }
        records = new ArrayList<Object>();
        for (Object rec : msg.records) {
            if (rec instanceof Properties) {
                rec = ((Properties)rec).clone();
            } else if (rec instanceof byte[]) {
                rec = ((byte[])rec).clone();
            }
            records.add(rec);
        }
        recordIndex = msg.recordIndex;
    }

    @Override
    public void encodePayload(DataOutputStream buf) throws IOException {
        encodeCommandPayload();

        /* Binary encoding of message payload */
        buf.writeByte(version);
        switch (version) {
        case 3:
            buf.writeInt(serviceID);
            buf.writeInt(command);
            buf.writeByte(status);
            byte adjByte = 0;
            adjByte = Utils.setBit(adjByte, ADJECTIVE_NOTACKED, getNotAcked());
            buf.writeByte(adjByte);
            byte options = 0;
            options = Utils.setBit(options, OPTION_FRAGMENTED, fragmented);
            options = Utils.setBit(options, OPTION_COMPRESSED, compressed);
            options = Utils.setBit(options, OPTION_INTERSERVICE, interservice);
            options = Utils.setBit(options, OPTION_ROUTE, route != null && route.size() > 0);
            options = Utils.setBit(options, OPTION_ENCRYPTED, encrypted);
            buf.writeByte(options);
            /* optional header - currently only one of each type of optional msg field is allowed */
            ByteArrayOutputStream optionalHeaderBytes = new ByteArrayOutputStream();
            DataOutputStream optionalHeaderBuf = new DataOutputStream(optionalHeaderBytes);
            if (fragmented) {
                optionalHeaderBuf.writeShort(fragmentReference);
                optionalHeaderBuf.writeInt(fragmentTotalSize);
                optionalHeaderBuf.writeInt(fragmentByteOffset);
                optionalHeaderBuf.writeShort(fragmentSize);
            }
            if (encrypted) {
                optionalHeaderBuf.writeInt(IVData);
                optionalHeaderBuf.writeByte(paddingSize);
            }
            if (route != null && route.size() > 0) {
                writeUTF(optionalHeaderBuf, route.encode());
            }
            buf.writeShort(optionalHeaderBytes.size());
            optionalHeaderBytes.writeTo(buf);
            break;

        case 2:
            byte adjective = 0;
            adjective = Utils.setBit(adjective, ADJECTIVE_NOTACKED, getNotAcked());
            buf.writeByte(adjective);
            byte opt = 0;
            opt = Utils.setBit(opt, OPTION_FRAGMENTED, fragmented);
            opt = Utils.setBit(opt, OPTION_COMPRESSED, compressed);
            opt = Utils.setBit(opt, OPTION_INTERSERVICE, interservice);
            opt = Utils.setBit(opt, OPTION_ROUTE, route != null && route.size() > 0);
            opt = Utils.setBit(opt, OPTION_ENCRYPTED, encrypted);
            buf.writeByte(opt);
            if (fragmented) {
                buf.writeShort(fragmentReference);
                buf.writeInt(fragmentTotalSize);
                buf.writeInt(fragmentByteOffset);
                buf.writeShort(fragmentSize);
            }
            if (encrypted) {
                buf.writeInt(IVData);
                buf.writeByte(paddingSize);
            }
            buf.writeInt(serviceID);
            writeUTF(buf, route == null ? "" : route.encode());
            buf.writeByte(status);
            buf.writeInt(command);
            break;
            
        case 1:
            byte opts = 0;
            opts = Utils.setBit(opts, OPTION_FRAGMENTED, fragmented);
            opts = Utils.setBit(opts, OPTION_COMPRESSED, compressed);
            opts = Utils.setBit(opts, OPTION_INTERSERVICE, interservice);
            opts = Utils.setBit(opts, OPTION_ENCRYPTED, encrypted);
            buf.writeByte(opts);
            if (fragmented) {
                buf.writeShort(fragmentReference);
                buf.writeInt(fragmentTotalSize);
                buf.writeInt(fragmentByteOffset);
                buf.writeShort(fragmentSize);
            }
            if (encrypted) {
                buf.writeInt(IVData);
                buf.writeByte(paddingSize);
            }
            buf.writeInt(serviceID);
            writeUTF(buf, route == null ? "" : route.encode());
            buf.writeByte(status);
            buf.writeInt(command);
            break;
        case 0:
            buf.writeInt(serviceID);
            writeUTF(buf, route == null ? "" : route.encode());
            buf.writeByte(status);
            buf.writeInt(command);
            break;
        default:
            throw new IOException("cannot encode payload - invalid version ("+version+") in "+this);
        }
        commandPayloadSize = (short)writeLengthAndBytes(buf, commandPayload);
    }

    /**
     * Encodes records into commandPayload unless message is fragmented.
     * If message is fragmented, then the fragmented payload is assumed to be
     * setup in commandPayload already.
     */
    public void encodeCommandPayload() {
        if (!isFragmented()) {
            setCommandPayload(encodeRecords());
        }
    }

    @Override
    protected void decodePayload(DataInputStream buf) throws IOException {
        this.fragmented = false;
        this.encrypted = false;
        this.compressed = false;
        this.interservice = false;
        int payloadCommand;
        version = buf.readByte();
        switch (version) {
        case 3:
            serviceID = buf.readInt();
            payloadCommand = buf.readInt();
            status = buf.readByte();
            /* adjective */
            byte adjective = buf.readByte();
            setNotAcked(Utils.isBitSet(adjective, ADJECTIVE_NOTACKED));
            /* options */
            byte options = buf.readByte();
            fragmented = Utils.isBitSet(options, OPTION_FRAGMENTED);
            encrypted = Utils.isBitSet(options, OPTION_ENCRYPTED);
            compressed = Utils.isBitSet(options, OPTION_COMPRESSED);
            interservice = Utils.isBitSet(options, OPTION_INTERSERVICE);
            short optionalHeaderSize = buf.readShort();
            if (optionalHeaderSize > 0) {
                // optional header - currently only one of each type of optional msg field is allowed
                byte[] optionalHeaderBytes = new byte[optionalHeaderSize];
                buf.read(optionalHeaderBytes, 0, optionalHeaderSize);
                ByteArrayInputStream optionalHeaderBytesInput = new ByteArrayInputStream(optionalHeaderBytes);
                DataInputStream optionalHeaderBuf = new DataInputStream(optionalHeaderBytesInput);
                if (fragmented) {
                    fragmentReference = optionalHeaderBuf.readShort();
                    fragmentTotalSize = optionalHeaderBuf.readInt();
                    fragmentByteOffset = optionalHeaderBuf.readInt();
                    fragmentSize = optionalHeaderBuf.readShort();
                }
                if (encrypted) {
                    IVData = optionalHeaderBuf.readInt();
                    paddingSize = optionalHeaderBuf.readByte();
                }
                if (Utils.isBitSet(options, OPTION_ROUTE)) {
                    route = new NameValueList(optionalHeaderBuf.readUTF(), "=", "\r", false);
                }
                if (optionalHeaderBytesInput.available() > 0) {
                    throw new IOException("all optional header bytes were not used during decoding ("+optionalHeaderBytesInput.available()+" remain)");
                }
            }
            break;
        case 2:
            adjective = buf.readByte();
            setNotAcked(Utils.isBitSet(adjective, ADJECTIVE_NOTACKED));
            byte opt = buf.readByte();
            fragmented = Utils.isBitSet(opt, OPTION_FRAGMENTED);
            encrypted = Utils.isBitSet(opt, OPTION_ENCRYPTED);
            compressed = Utils.isBitSet(opt, OPTION_COMPRESSED);
            interservice = Utils.isBitSet(opt, OPTION_INTERSERVICE);
            if (fragmented) {
                fragmentReference = buf.readShort();
                fragmentTotalSize = buf.readInt();
                fragmentByteOffset = buf.readInt();
                fragmentSize = buf.readShort();
            }
            if (encrypted) {
                IVData = buf.readInt();
                paddingSize = buf.readByte();
            }
            serviceID = buf.readInt();
            route = new NameValueList(buf.readUTF(), "=", "\r", false);
            status = buf.readByte();
            payloadCommand = buf.readInt();
            break;
        case 1:
            byte options1 = buf.readByte();
            fragmented = Utils.isBitSet(options1, OPTION_FRAGMENTED);
            encrypted = Utils.isBitSet(options1, OPTION_ENCRYPTED);
            compressed = Utils.isBitSet(options1, OPTION_COMPRESSED);
            interservice = Utils.isBitSet(options1, OPTION_INTERSERVICE);
            if (fragmented) {
                fragmentReference = buf.readShort();
                fragmentTotalSize = buf.readInt();
                fragmentByteOffset = buf.readInt();
                fragmentSize = buf.readShort();
            }
            if (encrypted) {
                IVData = buf.readInt();
                paddingSize = buf.readByte();
            }
            serviceID = buf.readInt();
            route = new NameValueList(buf.readUTF(), "=", "\r", false);
            status = buf.readByte();
            payloadCommand = buf.readInt();
            break;
        case 0:
            serviceID = buf.readInt();
            route = new NameValueList(buf.readUTF(), "=", "\r", false);
            status = buf.readByte();
            payloadCommand = buf.readInt();
            break;
        default:
            throw new IOException("cannot decode payload - invalid version ("+version+") in "+this);
        }
        commandPayload = null;
        int payloadSize = buf.readShort();
        if (payloadSize > 0) {
            commandPayload = new byte[payloadSize];
            buf.read(commandPayload, 0, payloadSize);
            decodeCommandPayload();
        }
        if (command == 0) {
            command = payloadCommand;
        } else if (command != payloadCommand) {
            throw new java.io.IOException("incorrect command type (received="+payloadCommand+", expected="+command+")");
        }
    }

    /**
     * Decodes the records in commandPayload.
     */
    public void decodeCommandPayload() {
        if (records != null) {
            records.clear();
        } else {
            records = new ArrayList<Object>();
        }
        decodeRecords(getCommandPayload());
    }

    @Override
    protected String dataToString() {
        String str = 
                "version="+version+
                ", serviceId="+serviceID+
                ", command="+command+
                (status == 0 ? "" : ", status="+status+"("+getStatusText()+")")+
                (!fragmented ? "" : ", FRAGMENTED (referenceId="+fragmentReference+", totalSize="+fragmentTotalSize+", offset="+fragmentByteOffset+", size="+fragmentSize+")")+
                (encrypted ? ", ENCRYPTED" : "")+
                (compressed ? ", COMPRESSED" : "")+
                (interservice ? ", INTERSERVICE" : "")+
                (route == null || route.size() == 0 ? "" : ", route="+route)+
                printable(", ", commandPayloadDataToString())
                ;
        return str;
    }

    protected String commandPayloadDataToString() {
        StringBuffer payloadStr = new StringBuffer();
        int saveRecordIndex = recordIndex;
        recordIndex = 0;
        while (recordIndex < records.size()) {
            if (payloadStr.length() > 0) {
                payloadStr.append(", ");
            }
            payloadStr.append("payloadRecord").append(recordIndex).append("=[");
            payloadStr.append(commandRecordToString());
            payloadStr.append("]");
            recordIndex += 1;
        }
        recordIndex = saveRecordIndex;
        return payloadStr.toString();
    }

    protected String commandRecordToString() {
        Object rec = getRecord();
        return (rec instanceof byte[] ? new String((byte[])rec) : getRecord().toString());
    }

    public String getStatusText() {
        return null;
    }

    // fill commandPayload with data from val
    public void setCommandPayload(String val) {
        setCommandPayload(val, "UTF-8");
    }

    // fill commandPayload with data from val
    public void setCommandPayload(String val, String charset) {
        try {
            commandPayload = null;
            if (val != null && val.length() > 0) {
                commandPayload = val.getBytes(charset);
                setPayload(null);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public String getCommandPayloadAsString() {
        return getCommandPayloadAsString("UTF-8");
    }

    public String getCommandPayloadAsString(String charset) {
        try {
            String val = "";
            if (commandPayload != null) {
                val = new String(commandPayload, charset);
            }
            return val;
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Add field/values to current record
     */
    public void addRecordField(String name, String value) {
        addRecordField(recordIndex, name, value);
    }

    public void addRecordField(int index, String name, String value) {
        if (index == 0 && records.size() == 0) {
            addRecord(new Properties());
        }
        Properties record = (Properties)getRecord(index);
        if (record != null) {
            if (value == null) {
                record.remove(name);
            } else {
                record.setProperty(name, value);
            }
        }
    }

    public void addRecord(Object rec) {
        records.add(rec);
        recordIndex = records.size()-1;
    }

    public void addRecord(int index, Object rec) {
        if (index >= records.size()) {
            addRecord(rec);
        } else {
            records.add(index, rec);
            recordIndex = index;
        }
    }

    public Object getRecord() {
        return getRecord(recordIndex);
    }

    public Object getRecord(int index) {
        Object val = null;
        if (index >= 0 && index < records.size()) {
            val = records.get(index);
        }
        return val;
    }

    public String getRecordField(String name, String defaultValue) {
        return getRecordField(recordIndex, name, defaultValue);
    }

    public String getRecordField(int index, String name, String defaultValue) {
        String val = defaultValue;
        Properties record = (Properties)getRecord(index);
        if (record != null) {
            val = record.getProperty(name, defaultValue);
        }
        return val;
    }

    /**
     * Convert records to an array of delimited bytes
     */
    protected byte[] encodeRecords() {
        // Concatenates all record strings and delimits between each with
        // delimiterRecord (ascii 2 - STX, start of text char),  
        // and delimits within each record with delimiterField (ascii 1,
        // start of heading char).
        int i = 0;
        ByteArrayOutputStream recordPayload = new ByteArrayOutputStream();
        try {
            for (; i < records.size(); i += 1) {
                if (i > 0) {
                    recordPayload.write(DELIM_RECORD);
                }
                recordPayload.write(encodeRecord(getRecord(i)));
            }
        } catch (java.io.IOException ex) {
            String msg = "error writing record "+i+" for "+this+": "+ex;
            throw new RuntimeException(msg);
        }
        return recordPayload.toByteArray();
    }

    public byte[] encodeRecord(Object rec) {
        byte[] recordBytes = null;
        if (rec instanceof Properties){
	        Properties record = (Properties)rec;
	        StringBuffer recordPayload = new StringBuffer();
	        if (record != null) {
	            String name, value;
	            for (Enumeration<?> e = record.propertyNames(); e.hasMoreElements();) {
	                name = (String)e.nextElement();
	                value = record.getProperty(name);
	                if (recordPayload.length() > 0) {
	                    recordPayload.append(DELIM_FIELD);
	                }
	                recordPayload.append(name).append("=").append(value);
	            }
	        }
	        try {
	            recordBytes = recordPayload.toString().getBytes("UTF-8");
	        } catch (UnsupportedEncodingException ex) {
	            throw new IllegalStateException(ex.toString());
	        }
        }else if (rec instanceof byte[]){
        	recordBytes = (byte[])rec;
        }
        return recordBytes;
    }

    /**
     * Convert an array of record delimited and field delimited bytes 
     * into an array of Objects
     */
    public void decodeRecords(byte[] payload) {
        int recPos = 0;
        if(recordStartPos == null){
        	recordStartPos = new ArrayList<Integer>();
        }else{
        	recordStartPos.clear();
        }
        while (payload != null && recPos < payload.length) {
        	recordStartPos.add(recPos);
            recPos = decodeRecord(payload, recPos);
        }
    }

    public int decodeRecord(byte[] payload, int recPos) {
        int i = 0;
        try {
            while ((recPos+i) < payload.length) {
                /* Assume that the first byte with the ascii value of DELIM_RECORD marks
                   the end of the record..*/
                if (payload[recPos+i] == DELIM_RECORD) {
                    break;
                }
                i += 1;
            }
            String recordStr = new String(payload, recPos, i, "UTF-8");
            Properties record = new Properties();
    		int countRecord = 0;
    		boolean isNotProperties = false;
            if (recordStr != null) {
                StringTokenizer recordFields = new StringTokenizer(recordStr.trim(), DELIM_FIELD);
                countRecord = recordFields.countTokens();
                while (recordFields.hasMoreTokens()) {
                    String recordField = recordFields.nextToken();
                    int equalsPos = recordField.indexOf("=");
            		String name;
            		String value;
                    if (equalsPos <= 0) {
                    	name = recordField;
                        value = "";
                        isNotProperties = true;
                    } else {
                    	name = recordField.substring(0, equalsPos).trim();
                        value = recordField.substring(equalsPos + 1).trim();
                        isNotProperties = false;
                    }
                    record.setProperty(name, value);
                }
            }
            if(isNotProperties && countRecord == 1){
            	byte[] recordBytes = new byte[i];
            	System.arraycopy(payload, recPos, recordBytes, 0, i);
            	addRecord(recordBytes);
            }else{
            	addRecord(record);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("error in decodeRecord()", ex);
        }
        return recPos + i + 1;
    }

    protected int decodeRecord(byte[] payload, int recPos, int length) {
    	byte[] recordBytes = new byte[length];
    	System.arraycopy(payload, recPos, recordBytes, 0, length);
    	records.add(recordBytes);
    	return recPos+length;
    }

    public void setRecordIndex(int index) {
        if (index < 0 || index >= records.size()) {
            throw new IndexOutOfBoundsException();
        }
        recordIndex = index;
    }

    public int getRecordIndex() {
        return recordIndex;
    }
    
    ArrayList<Object> records;
    int recordIndex; // state variable during record processing
    ArrayList<Integer> recordStartPos; // state variable during record processing
    int recvFragmentSize;

    // getters and setters for object fields
    public void setVersion(byte version) {
        this.version = version;
        setPayload(null);
    }
    public byte getVersion() {
        return version;
    }
    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
        setPayload(null);
    }
    public int getServiceID() {
        return serviceID;
    }
    public void setCommand(int command) {
        this.command = command;
        setPayload(null);
    }
    public int getCommand() {
        return command;
    }
    public void setStatus(byte status) {
        this.status = status;
        setPayload(null);
    }
    public byte getStatus() {
        return status;
    }
    public void setAdjective(byte adjective) {
        this.adjective = adjective;
        setPayload(null);
    }
    public byte getAdjective() {
        return adjective;
    }
    public void setOptions(byte options) {
        this.options = options;
        setPayload(null);
    }
    public byte getOptions() {
        return options;
    }
    public void setFragmented(boolean fragmented) {
        this.fragmented = fragmented;
        setPayload(null);
    }
    public boolean isFragmented() {
        return fragmented;
    }
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
        setPayload(null);
    }
    public boolean isCompressed() {
        return compressed;
    }
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        setPayload(null);
    }
    public boolean isEncrypted() {
        return encrypted;
    }
    public void setInterservice(boolean route) {
        this.interservice = route;
        setPayload(null);
    }
    public boolean isInterservice() {
        return interservice;
    }
    public void setOptionalHeaderSize(short optionalHeaderSize) {
        this.optionalHeaderSize = optionalHeaderSize;
        setPayload(null);
    }
    public short getOptionalHeaderSize() {
        return optionalHeaderSize;
    }
    public void setFragmentReference(short fragmentReference) {
        this.fragmentReference = fragmentReference;
        setPayload(null);
    }
    public short getFragmentReference() {
        return fragmentReference;
    }
    public void setFragmentTotalSize(int fragmentTotalSize) {
        this.fragmentTotalSize = fragmentTotalSize;
        setPayload(null);
    }
    public int getFragmentTotalSize() {
        return fragmentTotalSize;
    }
    public void setFragmentByteOffset(int fragmentByteOffset) {
        this.fragmentByteOffset = fragmentByteOffset;
        setPayload(null);
    }
    public int getFragmentByteOffset() {
        return fragmentByteOffset;
    }
    public void setFragmentSize(short fragmentSize) {
        this.fragmentSize = fragmentSize;
        setPayload(null);
    }
    public short getFragmentSize() {
        return fragmentSize;
    }
    public void setIVData(int IVData) {
        this.IVData = IVData;
        setPayload(null);
    }
    public int getIVData() {
        return IVData;
    }
    public void setPaddingSize(byte paddingSize) {
        this.paddingSize = paddingSize;
        setPayload(null);
    }
    public byte getPaddingSize() {
        return paddingSize;
    }
    public void setRouteSize(short routeSize) {
        this.routeSize = routeSize;
        setPayload(null);
    }
    public short getRouteSize() {
        return routeSize;
    }
    public void setRoute(NameValueList route) {
        this.route = route;
        setPayload(null);
    }
    public NameValueList getRoute() {
        return route;
    }
    public void setCommandPayloadSize(short payloadSize) {
        this.commandPayloadSize = payloadSize;
        setPayload(null);
    }
    public short getCommandPayloadSize() {
        return commandPayloadSize;
    }
    public void setCommandPayload(byte[] payload) {
        this.commandPayload = payload;
        setPayload(null);
    }
    public byte[] getCommandPayload() {
        return commandPayload;
    }    
    public ArrayList<Object> getRecords() {
        return records;
    }
    
    public byte[] getBinRecord(int nIndex){
    	int startPos = recordStartPos.get(nIndex);
    	int size = commandPayload.length - startPos;
    	byte[] b = new byte[size];
    	System.arraycopy(commandPayload, startPos, b, 0, size);
    	return b;
    }

	public int getRecvFragmentSize() {
		return recvFragmentSize;
	}

	public void setRecvFragmentSize(int recvFragmentSize) {
		this.recvFragmentSize = recvFragmentSize;
	}
}
