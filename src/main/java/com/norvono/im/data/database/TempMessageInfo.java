/*
 * Holds one chat message in memory and saves it to disk as a UTF-8 file of key=value lines at
 * path/convID/saveFileName. The constructor reads a Properties map with short keys and splits its
 * comma-joined recipient and attachment columns into Vector lists. toProperties joins those lists
 * back into the same columns, so on save the Vectors, not the string fields, decide what is
 * written. store writes the output of toProperties, and delete removes that file plus, for
 * contents type 1, the file at each attachment path. Two instances are equal when their local IDs
 * match.
 */
package com.norvono.im.data.database;

import android.graphics.Bitmap;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serializable, but userProfile is transient, so a deserialized copy has no bitmap until
 * setUserProfile is called again.
 */
public class TempMessageInfo implements Serializable {

	private static final long serialVersionUID = -5851051764658122771L;
	
	/* MESSAGES TABLE */
    String           messageID;
    String           from;
    String           to;
    String           text;
    String           duration;
    /**
     * Comma-joined integer status for each attachment; the number of tokens here decides how many
     * Attachment objects the constructor builds.
     */
    String           attachStatus; // 파일 전송 시작 여부
    String           attachNames;
    String           attachSizes;
    String           attachLinks;
    String           attachTypes;
    String           attachPaths;
    /**
     * Parsed attachment list; toProperties rebuilds all six attach* strings from it and overwrites
     * whatever was stored in them.
     */
    Vector<Attachment> attachments;

    // local variables [for usability]
    Vector<String> recipients;

    String           svrTimeStamp;
    String           threadID;

    String convID;
    boolean inSaveBox; // 보관함 저장여부
    boolean assignFileName;
    int contentsType;
    /**
     * saveFileName is derived from this value, and setRegTime changes both together.
     */
    long regTime; // 메세지 등록시간 (보관함 저장 파일명)
    String saveFileName; // 등록시간 기반 메세지 파일명
    String localID;
    public String recipientServiceIDList;	// 콤마로 분리된 리스트
    public boolean onStream;
    public int streamID;
    public boolean onNew;
    public boolean offline;
    String transType;

    String      path;
    public  int         messageType;
    /**
     * Set by setTo to the token position of the recipient entry that contains the user's own phone
     * number.
     */
    int         myIndex;
    String      nickName;
    transient Bitmap      userProfile;

    /**
     * Uses the message directory under SessionContext's external directory as the storage root.
     */
    public TempMessageInfo(Properties p) {
        this(new StringBuilder().append(SessionContext.getInstance().getExtDir()).append(MIMSConst.FILE_SP)
                .append(MIMSConst.DIR_MIMS_MESSAGE).toString(), p);
    }

    /**
     * The "cty" key must hold an integer and "to" must be present, or parseInt or the
     * StringTokenizer throws; the other keys may be missing.
     */
    public TempMessageInfo(String path, Properties p) {
        init(path);

        assignFileName      = true;
        messageID           = p.getProperty("mi");
        from                = p.getProperty("fr");
        // A sender that does not contain "fmx:" is kept as an empty string, so getFrom returns ""
        // for it.
        if (from == null || !from.contains("fmx:")) {
            from = "";
        }
        to                  = p.getProperty("to");
        text                = p.getProperty("txt");
        duration            = p.getProperty("md");
        // Defaults to "" so that a message without the key gets no attachments.
        attachStatus        = p.getProperty("ast" , "");
        attachNames         = p.getProperty("an");
        attachSizes         = p.getProperty("as");
        attachLinks         = p.getProperty("al"  , "");
        attachTypes         = p.getProperty("at");
        attachPaths         = p.getProperty("ap");
        svrTimeStamp        = p.getProperty("ts"  , "");

        threadID            = p.getProperty("ti");
        localID             = p.getProperty("lid");
        transType           = p.getProperty("tty");
        contentsType        = Integer.parseInt(p.getProperty("cty"));

        // StringTokenizer skips empty tokens, so "a,,b" gives the recipients a and b.
        StringTokenizer st = new StringTokenizer(to, ",");
        int idx = 0;
        while (st.hasMoreElements()) {
            addRecipient(st.nextToken());
            idx++;
        }

        // Status tokens drive the attachment loop; the other columns are read by the same
        // position.
        StringTokenizer stAttachStatus   = new StringTokenizer(attachStatus, ",");
        String[] stAttachPaths    = null;
        if (attachPaths != null && attachPaths.trim().length() != 0) {
            // The limit -1 keeps trailing empty entries so positions line up with the status
            // tokens, e.g. "p1,," gives three entries: "p1", "", "".
            stAttachPaths    = attachPaths.split(",", -1);
        }

        StringTokenizer stAttachNames    = null;
        String[] stAttachLinks    = null;
        String[] stAttachTypes    = null;
        String[] stAttachSizes    = null;

        // contents type 2: attachment
        if (contentsType == 2) {
            // Names are taken with nextToken, one per status token, not by index like the other
            // columns.
            stAttachNames    = new StringTokenizer(attachNames, ",");
            if (attachLinks != null && attachLinks.trim().length() != 0) {
                stAttachLinks    = attachLinks.split(",", -1);
            }
            if (attachTypes != null && attachTypes.trim().length() != 0) {
                stAttachTypes    = attachTypes.split(",", -1);
            }
            if (attachSizes != null && attachSizes.trim().length() != 0) {
                stAttachSizes    = attachSizes.split(",", -1);
            }
        }

        idx = 0;

        // Example with cty 2: ast "1,0", al "u1,", as "10,20" gives a first attachment with status
        // 1, link u1 and size 10, and a second with status 0, no link and size 20.
        while (stAttachStatus.hasMoreElements()) {
            Attachment a = new Attachment();

            // Each status token must parse as an integer or the constructor throws.
            a.setStat(Integer.parseInt(stAttachStatus.nextToken()));

            if (contentsType == 2) {
                if (stAttachLinks != null && stAttachLinks[idx].length() != 0) {
                    a.setLink(stAttachLinks[idx]);
                }
                a.setName(stAttachNames.nextToken());
                if (stAttachSizes != null && stAttachSizes[idx].length() != 0) {
                    a.setSize(Long.parseLong(stAttachSizes[idx]));
                }
                if (stAttachTypes != null && stAttachTypes[idx].length() != 0) a.setType(stAttachTypes[idx]);
                if (stAttachPaths != null && stAttachPaths[idx].length() != 0) a.setPath(stAttachPaths[idx]);
            }
            else if (contentsType == 1) {
                // Contents type 1 restores only the local path of each attachment; any other type
                // keeps just the status.
                if (stAttachPaths != null && stAttachPaths[idx].length() != 0) a.setPath(stAttachPaths[idx]);
            }

            addAttachment(a);
            idx++;
        }

        // When "rt" is missing the current time is used, so the file name then depends on when the
        // message was loaded.
        regTime = Long.parseLong(p.getProperty("rt",Long.toString(System.currentTimeMillis())));

        convID = p.getProperty("convid", "");

        // parseBoolean is true only for "true" in any case; any other value means false.
        inSaveBox = Boolean.parseBoolean(p.getProperty("save", "false"));

        // regTime 12345 gives "12345.dat", the file name used by store and delete.
        saveFileName = new StringBuilder().append(regTime).append(".dat").toString();
    }

    /**
     * Sets the defaults before the properties override them, and creates the storage directory if
     * it does not exist.
     */
    private void init(String path) {
        duration     = "0";
        convID       = "";

        this.path = path;
        File dir = new File(path);
        if(!dir.exists()) dir.mkdirs();
    }

    /**
     * Writes most keys only when their trimmed value is non-empty; "to", "cty", "rt" and "save"
     * are always written.
     */
    public Properties toProperties() {
        Properties p = new Properties();

        if (messageID != null && messageID.trim().length() != 0) {
            p.setProperty("mi" , messageID.trim());
        }
        if (from != null && from.trim().length() != 0) {
            p.setProperty("fr" , from.trim());
        }

        // create to string
        to = "";
        if (recipients != null) {
            Enumeration<String> e = recipients.elements();
            while (e.hasMoreElements()) {
                String r = e.nextElement().trim();
                if (to.length() != 0) to += ",";
                to += r == null ? "" : r;
            }
        }
        p.setProperty("to", to.trim());

        if (text != null && text.trim().length() != 0) {
            p.setProperty("txt", text.trim());
        }
        if (duration != null && duration.trim().length() != 0) {
            p.setProperty("md", duration.trim());
        }

        // Every column gets one entry per attachment even when the value is empty, so positions
        // stay aligned for the constructor's split with -1.
        attachStatus ="";
        attachPaths  ="";
        attachNames  ="";
        attachSizes  ="";
        attachLinks  ="";
        attachTypes  ="";

        Enumeration<Attachment> e = attachments == null ? new Vector<Attachment>().elements() : attachments.elements();

        while (e.hasMoreElements()) {
            Attachment a = e.nextElement();

            if (attachStatus.length() != 0) attachStatus += ",";
            attachStatus += a.getStat();

            if (attachPaths.length() != 0) attachPaths += ",";
            attachPaths += a.getPath() == null ? "" : a.getPath();

            if (attachNames.length() != 0) attachNames += ",";
            attachNames += a.getName() == null ? "" : a.getName();

            if (attachSizes.length() != 0) attachSizes += ",";
            // A size of 0 is written as empty, so sizes 0 and 20 give ",20", which the constructor
            // reads back as no size and 20.
            attachSizes += a.getSize() == 0    ? "" : a.getSize();

            if (attachLinks.length() != 0) attachLinks += ",";
            attachLinks += a.getLink() == null ? "" : a.getLink();

            if (attachTypes.length() != 0) attachTypes += ",";
            attachTypes += a.getType() == null ? "" : a.getType();
        }


        // A column made only of separators such as "," is still non-empty after trim and is
        // written.
        if (attachNames != null && attachNames.trim().length() != 0)
            p.setProperty("an", attachNames.trim());
        if (attachSizes != null && attachSizes.trim().length() != 0)
            p.setProperty("as", attachSizes.trim());
        if (attachLinks != null && attachLinks.trim().length() != 0)
            p.setProperty("al", attachLinks.trim());
        if (attachTypes != null && attachTypes.trim().length() != 0)
            p.setProperty("at", attachTypes.trim());
        if (attachPaths != null && attachPaths.trim().length() != 0)
            p.setProperty("ap", attachPaths.trim());
        if (attachStatus != null && attachStatus.trim().length() != 0)
            p.setProperty("ast", attachStatus.trim());

        if (svrTimeStamp != null && svrTimeStamp.trim().length() != 0)
            p.setProperty("ts", svrTimeStamp.trim());

        if (threadID != null && threadID.trim().length() != 0)
            p.setProperty("ti", threadID.trim());
        if (localID  != null && localID.trim ().length() != 0)
            p.setProperty("lid", localID.trim());
        if (transType  != null && transType.trim ().length() != 0)
            p.setProperty("tty", transType.trim());
        p.setProperty("cty", Integer.toString(this.contentsType));
        p.setProperty("rt" , Long.toString(this.regTime));
        if (convID != null && convID.trim().length() != 0)
            p.setProperty("convid", convID.trim());
        p.setProperty("save", Boolean.toString(inSaveBox));
        return p;
    }

    public void addAttachment(Attachment attach){
        if(this.attachments == null) attachments = new Vector<Attachment>();

        this.attachments.add(attach);
    }

    /**
     * attachments starts null, so an attachment must have been added or set first.
     */
    public void removeAttachment(Attachment attach){
        this.attachments.remove(attach);
    }

    public void addRecipient(String recipient){
        if (recipients== null) recipients = new Vector<String>();

        recipients.add(recipient);
    }

    /**
     * recipients starts null, so a recipient must have been added or set first.
     */
    public void removeRecipient(String recipient){
        recipients.remove(recipient);
    }

    /**
     * Keys come out in the Properties hash order, with values written as they are; the constructor
     * only needs the keys, not their order.
     */
    public void store(){

        Properties p = this.toProperties();

        Writer fw = null;
        try {
        	String fileName = new StringBuilder(path).append(MIMSConst.FILE_SP)
					.append(convID).append(MIMSConst.FILE_SP)
					.append(saveFileName).toString();
            // The parent is everything before the last separator, i.e. path/convID, and mkdirs
            // also creates any missing folders above it.
            File targetFile = new File(fileName.substring(0, fileName.lastIndexOf(MIMSConst.FILE_SP)));
            if( ! targetFile.exists())
            	targetFile.mkdirs(); // PATH 이하 폴더 전부도 생성됨!
            fw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");

            Enumeration<Object> e = p.keys();

            while (e.hasMoreElements()) {
                String key   = (String)e.nextElement();
                String value = (p.getProperty(key));
                fw.write(key);
                fw.write('=');
                fw.write(value);
                fw.write('\n');
            }
        }
        catch(Exception e){}
        finally{if (fw != null)try{fw.close();}catch(Exception e2){}fw = null;}
    }

    /**
     * Builds the same path as store, so convID and saveFileName must not have changed since the
     * file was written.
     */
    public void delete(){

        // message properties delete
    	String fileName = new StringBuilder(path).append(MIMSConst.FILE_SP)
				.append(convID).append(MIMSConst.FILE_SP)
				.append(saveFileName).toString();
        File delFile = new File(fileName);
        if(delFile.exists()) delFile.delete();

        // Only type 1 deletes the attachment files on disk; type 1 also needs a non-null
        // attachments list here.
        if (contentsType == 1)
        {
            for(int idx = 0;idx < attachments.size();idx++){
                fileName = attachments.get(idx).getPath();

                if (fileName == null || fileName.trim().length() == 0) continue;
                delFile = new File(fileName);
                if(delFile.exists()) delFile.delete();
            }
        }
    }

    public String getLocalID()
    {
        // This and the similar getters below return "" for null or blank values, so callers never
        // get null.
        return (localID == null || localID.trim().length() == 0) ? "" : localID;
    }

    public void setLocalID(String localID)
    {
        this.localID = localID;
    }
    public String getTransType()
    {
        return (transType == null || transType.trim().length() == 0) ? "" : transType;
    }

    public void setTransType(String transType)
    {
        this.transType = transType;
    }

    public int getContentsType()
    {
        return (this.contentsType);
    }

    public void setContentsType(int contentsType)
    {
        this.contentsType = contentsType;
    }

    public String getFrom()
    {
        return (from == null || from.trim().length() == 0) ? "" : from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getTo()
    {
        return (to == null || to.trim().length() == 0) ? "" : to;
    }

    /**
     * Example: to "A,B,me" where "me" contains the phone number gives recipients [A, B] and
     * myIndex 2; toProperties later rebuilds "to" from recipients, so the own entry is not saved.
     */
    public void setTo(String to)
    {
        this.to = to;
        if (recipients != null) recipients.clear();
        StringTokenizer stTo = new StringTokenizer(to, ",");
        int idx = 0;
        while (stTo.hasMoreTokens())
        {
        	final String id = stTo.nextToken();
        	if(!id.contains(SessionContext.getInstance().getPhoneNum())){
	            this.addRecipient(id);
        	}
        	else{
        		this.myIndex = idx;
        	}
        	idx++;
        }
    }

    /**
     * Unlike the other getters, blank text is returned as is; only null becomes "".
     */
    public String getText()
    {
        return (text == null) ? "" : text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getDuration()
    {
        return (duration == null || duration.trim().length() == 0) ? "" : duration;
    }

    /**
     * A duration of "0" is stored as "100"; a null argument throws on the equals call.
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
        if (duration.equals("0")) this.duration = "100";
    }

    public Vector<Attachment> getAttachments(){
        return this.attachments;
    }

    public void setAttachments(Vector<Attachment> attachments){
        this.attachments = attachments;
    }

    public String getMessageID()
    {
        return (messageID == null || messageID.trim().length() == 0) ? "" : messageID;
    }

    public void setMessageID(String messageID)
    {
        this.messageID  = messageID;
    }

    public String getAttachNames()
    {
        return (attachNames == null || attachNames.trim().length() == 0) ? "" : attachNames;
    }

    public void setAttachNames(String attachNames)
    {
        this.attachNames = attachNames;
    }

    public String getAttachSizes()
    {
        return (attachSizes == null || attachSizes.trim().length() == 0) ? "" : attachSizes;
    }

    public void setAttachSizes(String attachSizes)
    {
        this.attachSizes = attachSizes;
    }

    public String getAttachLinks()
    {
        return (attachLinks == null || attachLinks.trim().length() == 0) ? "" : attachLinks;
    }

    public void setAttachLinks(String attachLinks)
    {
        this.attachLinks = attachLinks;
    }

    public String getAttachTypes()
    {
        return (attachTypes == null || attachTypes.trim().length() == 0) ? "" : attachTypes;
    }

    public void setAttachTypes(String attachTypes)
    {
        this.attachTypes = attachTypes;
    }

    public Vector<String> getRecipients(){
        return this.recipients;
    }

    public void setRecipients(Vector<String> recipients)
    {
        this.recipients = recipients;
    }

    public String getSvrTimeStamp()
    {
        return (svrTimeStamp == null || svrTimeStamp.trim().length() == 0) ? "" : svrTimeStamp;
    }

    public void setSvrTimeStamp(String svrTimeStamp)
    {
        this.svrTimeStamp = svrTimeStamp;
    }

    public String getThreadID()
    {
        return (threadID == null || threadID.trim().length() == 0) ? "" : threadID;
    }

    public void setThreadID(String threadID)
    {
        this.threadID = threadID;
    }

	public long getRegTime() {
		return regTime;
	}

	/**
	 * Also renames the save file, so store and delete then use the new name.
	 */
	public void setRegTime(long regTime) {
		this.regTime = regTime;
		this.saveFileName = new StringBuilder().append(regTime).append(".dat").toString();
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getSaveFileName() {
		return (saveFileName == null || saveFileName.trim().length() == 0) ? "" : saveFileName;
	}

	/**
	 * Checks only for empty, not blank, so a convID of spaces is returned unchanged.
	 */
	public String getConvID() {
        return (convID == null || convID.length() == 0) ? "" : convID;
	}

	public void setConvID(String convID) {
		this.convID = convID;
	}

	public boolean isInSaveBox() {
		return inSaveBox;
	}

	public void setInSaveBox(boolean inSaveBox) {
		this.inSaveBox = inSaveBox;
	}

	public boolean isAssignFileName() {
		return assignFileName;
	}

	public void setAssignFileName(boolean oldMessage) {
		this.assignFileName = oldMessage;
	}

	public String getPath() {
		return (path == null || path.trim().length() == 0) ? "" : path;
	}

	public void setAttachPaths(String attachPaths) {
		this.attachPaths = attachPaths;
	}
	/**
	 * Compares only local IDs, so two messages with no local ID are both "" and count as equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof TempMessageInfo)) return false;
		TempMessageInfo m = (TempMessageInfo)o;

		return getLocalID().equals(m.getLocalID());
	}

	/**
	 * Matches equals by hashing the same local ID string.
	 */
	@Override
	public int hashCode()
	{
		return getLocalID().hashCode();
	}

	public String getNickName() {
		return (nickName == null || nickName.trim().length() == 0) ? "" : nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Null after deserialization because the field is transient.
	 */
	public Bitmap getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(Bitmap userProfile) {
		this.userProfile = userProfile;
	}
}
