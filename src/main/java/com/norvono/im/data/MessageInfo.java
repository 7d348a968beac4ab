/*
 * Models one chat message as a serializable record: sender, recipients, server and local
 * timestamps, text, and attachment metadata. The attachment data is kept both as a Vector of
 * Attachment objects and as parallel comma-joined strings. makeAttachString rebuilds the strings
 * from the vector, so the strings reflect the attachments only as of its last call. setTo stores
 * the raw recipient list and also derives the recipients vector, dropping the user's own number
 * read from SessionContext. Identity rests on localID, a millisecond timestamp set at
 * construction; the Bitmap, Conversation and StickerItem fields are transient and come back null
 * after deserialization.
 */
package com.norvono.im.data;

import android.graphics.Bitmap;

import com.norvono.im.ui.StickerItem;
import com.norvono.util.Utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MessageInfo implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5851051764658122771L;
	
	// real message informations
	String from;
	String nickName;
	boolean TabletPcCheak;
	
	
	/**
	 * Transient, so it is not written by serialization and reads back as null.
	 */
	transient Bitmap userProfile;
	
	
	String to;
	String svrTimeStamp;
	
	transient Conversation conv;
	
	String messageID;
	String transType;
    String text;
    String attachNames;
    String attachSizes;
    String attachLinks;
    String attachStatus;
    String attachPaths;
    String attachTypes;
    String registerTime;
	String saveboxTime;
    /**
     * Starts as "" and getReadTo does no null or blank mapping, so it returns null only after
     * setReadTo(null).
     */
    String readTo = "";
    String duration;

    /**
     * The only field used by equals and hashCode.
     */
    String localID;
    Vector<String> recipients;
    Vector<Attachment> attachments;
    String threadID;
    String convID;
    boolean inSaveBox;
    boolean confirmYN;
    boolean save;
    
    int contentsType;
    boolean displayYN;
    boolean readYN = false;
    boolean isAniStart = false;
    
    transient StickerItem stickerItem = null;
    int readNum;

    /**
     * localID is the creation time in milliseconds, so two instances created in the same
     * millisecond get the same ID and are equal under equals. The constructor assigns duration "0"
     * directly, bypassing the "0"-to-"100" mapping in setDuration.
     */
    public MessageInfo()
    {
    	localID = Long.toString(System.currentTimeMillis());
    	duration = "0";
    	
        displayYN = true;
    }

    /**
     * transType must not be null, or equals throws NullPointerException. Only "S" gets a random
     * messageID from Utils.getRandom; for any other type messageID stays null and getMessageID
     * returns "" until it is set.
     */
    public MessageInfo(String transType)
    {
        this.transType = transType;

    	localID = Long.toString(System.currentTimeMillis());
        if (transType.equals("S")) 
        	messageID = Integer.toString(Utils.getRandom());
        
        duration = "0";
        		
        displayYN = true;
        
    }
    
    /**
     * Creates the vector on first use, so getAttachments returns null until something is added.
     */
    public void addAttachment(Attachment attach)
    {
        if(this.attachments == null)
            this.attachments = new Vector<Attachment>();
        this.attachments.add(attach);
    }

    /**
     * Throws NullPointerException if nothing was ever added, because the vector is still null.
     * Vector.remove drops only the first element equal to attach.
     */
    public void removeAttachment(Attachment attach)
    {
        this.attachments.remove(attach);
    }

    public void addRecipient(String recipient)
    {
        if(this.recipients == null)
            this.recipients = new Vector<String>();
        this.recipients.add(recipient);
    }

    /**
     * Same precondition: recipients must already exist, through addRecipient, setTo or
     * setRecipients.
     */
    public void removeRecipient(String recipient)
    {
        this.recipients.remove(recipient);
    }

    /**
     * Needs attachments to be non-null, or elements() throws NullPointerException. Each attachment
     * adds one entry to each of the six strings, joined by ','; null fields and a size of 0 become
     * empty text. Example: A (stat 31, name a.jpg, size 2048) and B (stat 30, name b.jpg, size 0)
     * give status "31,30", names "a.jpg,b.jpg" and sizes "2048,".
     */
    public void makeAttachString()
    {
        this.attachStatus = "";
        this.attachPaths = "";
        this.attachNames = "";
        this.attachSizes = "";
        this.attachLinks = "";
        this.attachTypes = "";

        Enumeration<Attachment> e = attachments.elements();
        while(e.hasMoreElements())
        {
			Attachment a = e.nextElement();
			
            if(this.attachStatus.length() != 0)
                this.attachStatus += ",";
            this.attachStatus += a.getStat();
            if(this.attachPaths.length() != 0)
                this.attachPaths += ",";
            this.attachPaths += (a.getPath() == null ? "" : a.getPath());
            if(this.attachNames.length() != 0)
                this.attachNames += ",";
            this.attachNames += (a.getName() == null ? "" : a.getName());
            if(this.attachSizes.length() != 0)
                this.attachSizes += ",";
            this.attachSizes += (a.getSize() == 0 ? "" : a.getSize());
            if(this.attachLinks.length() != 0)
                this.attachLinks += ",";
            this.attachLinks += (a.getLink() == null ? "" : a.getLink());
            if(this.attachTypes.length() != 0)
                this.attachTypes += ",";
            this.attachTypes += (a.getType() == null ? "" : a.getType());
        }
    }

    public String getLocalID()
    {
        // A null or all-blank ID reads as ""; any other value is returned untrimmed. Most string
        // getters below follow the same rule.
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
        return contentsType;
    }
    public void setContentsType(int type)
    {
        contentsType= type;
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
     * to must be non-null, or StringTokenizer throws. recipients is reset first, so it holds only
     * this call's tokens, and it stays null if every token is skipped. Tokens are trimmed, and any
     * token containing the user's own number is skipped. Example: to "0101234,0105678" with own
     * number 0105678 gives recipients [0101234].
     */
    public void setTo(String to)
    {
        this.to = to;

        this.recipients = null;
        StringTokenizer stTo = new StringTokenizer(to, ",");
        while(stTo.hasMoreTokens()) {
            String id = stTo.nextToken().trim();
            if(!id.contains(SessionContext.getInstance().getPhoneNum())) addRecipient(id);
        }
    }

    public String getText()
    {
        // Maps only null to "", so whitespace-only text is kept, unlike the other getters.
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
     * A "0" duration is stored as "100"; a null argument throws NullPointerException at equals.
     */
    public void setDuration(String duration)
    {
        this.duration= duration;
        if(duration.equals("0"))
            this.duration= "100";
    }

    /**
     * Returns the live vector, which may be null; changes made through it are not seen in the
     * attach* strings until makeAttachString runs.
     */
    public Vector<Attachment> getAttachments()
    {
        return attachments;
    }

    public void setAttachments(Vector<Attachment> attachments)
    {
    	this.attachments = attachments;
    }

    public String getMessageID()
    {
        return (messageID == null || messageID.trim().length() == 0) ? "" : messageID;
    }

    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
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
        this.attachTypes= attachTypes;
    }

    public Vector<String> getRecipients()
    {
        return recipients;
    }

    /**
     * Returns 0 when the vector was never created, unlike getRecipients, which returns null.
     */
    public int getRecipientsSize()
    {
        return (recipients == null ? 0 : recipients.size());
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

    public String getConvID()
    {
        return (convID == null || convID.trim().length() == 0) ? "" : convID;
    }

    public void setConvID(String convID)
    {
        this.convID = convID;
    }

    public boolean isInSaveBox()
    {
    	return inSaveBox;
    }
    
    public void setInSaveBox(boolean inSaveBox)
    {
    	this.inSaveBox = inSaveBox;
    }
    
    public void setAttachPaths(String attachPaths)
    {
        this.attachPaths = attachPaths;
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	// Compares through getLocalID, so a null localID and a blank one both read as "" and are
    	// equal to each other.
    	if(!(obj instanceof MessageInfo))
    		return false;
    	if(this.getLocalID().equals(((MessageInfo)obj).getLocalID()))
    		return true;
    	else
    		return false;
    }

    @Override
    public int hashCode()
    {
    	// Consistent with equals. Changing localID while the object sits in a hash-based
    	// collection makes it unreachable there.
    	return getLocalID().hashCode();
    }

    public String getNickName() {
		return (nickName == null || nickName.trim().length() == 0) ? "" : nickName;

	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
    public Bitmap getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(Bitmap userProfile) {
		this.userProfile = userProfile;
	}

    public String getRegisterTime()
    {
        return (registerTime == null || registerTime.trim().length() == 0) ? "" : registerTime;
    }

    public void setRegisterTime(String timestamp)
    {
        this.registerTime= timestamp;
    }

	public String getSaveTime()
    {
        return (saveboxTime == null || saveboxTime.trim().length() == 0) ? "" : saveboxTime;
    }
    
    public void setSaveTime(String saveboxTime)
    {
        this.saveboxTime= saveboxTime;
    }
    
    public boolean isConfirmYN()
    {
        return confirmYN;
    }
    
    public void setConfirmYN(boolean confirmYN)
    {
        this.confirmYN = confirmYN;
    }

    
    public boolean isDisplayYN()
    {
        return displayYN;
    }
    
    public void setDisplayYN(boolean displayYN)
    {
        this.displayYN = displayYN;
    }

    public boolean isSave()
    {
        return save;
    }
    
    public void setSave(boolean save)
    {
        this.save = save;
    }

    public Conversation getConv()
    {
        return conv;
    }
    public void setConv(Conversation conv)
    {
        this.conv= conv;
    }
    public int getReadNum()
    {
      return readNum;
    }
    public void setReadNum(int j)
    {
      this.readNum= j;
    }
    
    public boolean isReadYN()
    {
        return readYN;
    }
    
    public void setReadYN(boolean j)
    {
        this.readYN= j;
    }
    public String getReadTo()
    {
        return readTo;
    }
    
    public void setReadTo(String readTo)
    {
        this.readTo= readTo;
    }

    public StickerItem getStickerItem()
    {
        return stickerItem;
    }
    
    public void setStickerItem(StickerItem stickerItem)
    {
        this.stickerItem = stickerItem;
    }
    
    public boolean isAniStart()
    {
        return isAniStart;
    }
    
    public void setAniStart(boolean isAniStart)
    {
        this.isAniStart = isAniStart;
    }
    
    public boolean isTabletPc()
    {
        return TabletPcCheak;
    }
    
    public void setTabletPc(boolean TabletPcCheak)
    {
        this.TabletPcCheak = TabletPcCheak;
    }
}
