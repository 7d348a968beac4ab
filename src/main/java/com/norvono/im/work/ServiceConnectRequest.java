package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;
import com.norvono.util.Base64;
import com.norvono.util.IMLog;

import java.security.Key;
import java.util.TreeSet;

public class ServiceConnectRequest extends BaseSendMsg {
	
	public ServiceConnectRequest() {		
	}

	public ServiceConnectRequest(SessionContext svcc, MsgManager mgr) {
		super(svcc, mgr);
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = null;

		if( user == null || user.length() == 0 )
			return null;

		if( p == null || p.length() == 0 )
			return null;

		if( phoneNum == null || phoneNum.length() == 0 )
			return null;
		
		if( esk == null || esk.length() == 0 )
			return null;

		msg = new MsgService();
		makeCommonMessageField(msg);

		
		msg.setServiceID(10);
		msg.setCommand(MsgService.CMD_SERVICE_CONNECT_REQUEST);

		StringBuffer buf = new StringBuffer(); 
		
		// device fields, then a separator, then session fields
		buf.append("il=" + il + "\u0001");
		buf.append("ic=" + ic + "\u0001");
		buf.append("sku=" + sku  + "\u0001");
		buf.append("ver=" + ver + "\u0001");
		buf.append("dev=" + dev + "\u0001");
		buf.append("plat=" + plat + "\u0001");
		buf.append("devfm=" + devfm + "\u0001");
		buf.append("devid=" + devid+ "\u0001");
		buf.append("devoem=" + devoem + "\u0001");
		buf.append("devman=" + devman + "\u0001");
		buf.append("pv=" + pv + "\u0001");
		buf.append("cat=" + cat + "\u0001");
		buf.append("uaprof=" + uaprof + "\u0001");
		buf.append("devcs=" + devcs + "\u0001");
		buf.append("devcat=" + devcat + "\u0001");
		buf.append("devhw=" + devhw + "\u0001");
		buf.append("\u0002");
		buf.append("sid=" + sid + "\u0001");
		buf.append("u=" + user + "\u0001");
		buf.append("p=" + p + "\u0001");
		buf.append("etn=" + etn + "\u0001");
		buf.append("dnd=" + dnd + "\u0001");
		buf.append("ps=" + ps);

		String endTargetRecord = buf.toString();
		
		SecureSession sc = new SecureSession();
		
		try {
			
			Key skey = sc.decryptSessionKey(esk, fmID, p);
			
			msg.addRecordField("eb", Base64.encode(sc.encryptBody(skey, endTargetRecord)));
			msg.addRecordField("u",user);
			
		} catch (Exception e) {
			return null;
		}

		return msg;
	}

	public TreeSet<String> getStoredList() {
		if( response instanceof ConnectResponse )
		{
			return ((ConnectResponse)response).getStoredList();
		}
		return null;
	}

	BaseRecvMsg response;
	@Override
	public Result parseRecvMessage() {

		MsgService rMsg = null;
		Result upgradeResult = null;
		boolean isFinal = false;
		
		UpgradeInfo upgradeInfo = null;
		
		do {
			rMsg = (MsgService) mgr.receive(2002);
			
			if (rMsg == null )
			{
				IMLog.d("[TALKY]", "2002 time out ");
				result = new Result(107, null);
				isFinal = true;
			}
			else if ( rMsg.getCommand() == MsgService.CMD_CONNECT_RESPONSE )
			{
				IMLog.d("[TALKY]", "2002 - 1001 " );
				response = new ConnectResponse(context, rMsg);
				result = response.process();						
				if(result.getCode() == 0 && upgradeResult != null)
					result = upgradeResult;
				isFinal = true;
			}
			else if ( rMsg.getCommand() == MsgService.CMD_UPGRADE_AVAILABLE )
			{
				IMLog.d("[TALKY]", "2002 - 2007 "  );
				response = new UpgradeAvailable(context, rMsg);
				upgradeResult = response.process();
				if(upgradeResult.getCode() != 0)
				{
					continue;
				}
				
				upgradeInfo = (UpgradeInfo)upgradeResult.getAddition();
				if( upgradeInfo.isRequireUpgrade() ) 
				{
					result = upgradeResult;
					isFinal = true;
				}
				else
				{
					// keep waiting for the connect response
					result = upgradeResult;					
				}
			}
			else if ( rMsg.getCommand() == MsgService.CMD_ERROR ) 
			{
				result = context.getError().getResult();
				context.setError(null);
				isFinal = true;
			}
		} while(!isFinal);
			
		return result;
	}
	
	String p;

	public void setP(String p) {
		this.p = p;
	}

	String user;

	public void setUser(String user) {
		this.user = user;
	}

	String esk;

	public void setEsk(String esk) {
		this.esk = esk;
	}

	String fmID;

	public void setFmID(String sRemoteUserinfo) {
		this.fmID = sRemoteUserinfo;
	}
	
	String phoneNum;

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	String il = "ko";

	public void setIl(String il) {
		this.il = il;
	}

	String ic = "KR";

	public void setIc(String ic) {
		this.ic = ic;
	}

	String sku = "undefined";

	public void setSku(String sku) {
		this.sku = sku;
	}

	String ver = "undefined";

	public void setVer(String ver) {
		this.ver = ver;
	}

	String dev = "undefined";

	public void setDev(String dev) {
		this.dev = dev;
	}

	String plat = "undefined";

	public void setPlat(String plat) {
		this.plat = plat;
	}

	String devfm = "undefined";

	public void setDevfm(String devfm) {
		this.devfm = devfm;
	}

	String devid = "undefined";

	public void setDevid(String devid) {
		this.devid = devid;
	}

	String devoem = "undefined";

	public void setDevoem(String devoem) {
		this.devoem = devoem;
	}

	String devman = "undefined";

	public void setDevman(String devman) {
		this.devman = devman;
	}

	String devcs = "euc-kr";

	public void setDevcs(String devcs) {
		this.devcs = devcs;
	}

	String devcat = "smartphone";

	public void setDevcat(String devcat) {
		this.devcat = devcat;
	}

	String devhw = "undefined";

	public void setDevhw(String devhw) {
		this.devhw = devhw;
	}

	String pv = "undefined";

	public void setPv(String pv) {
		this.pv = pv;
	}

	boolean cat = true;

	public void setCat(boolean cat) {
		this.cat = cat;
	}

	String uaprof = "undefined";

	public void setUaprof(String uaprof) {
		this.uaprof = uaprof;
	}

	/* session-info */
	int sid = 103;

	public void setSid(int sid) {
		this.sid = sid;
	}

	int ct = 0;

	public void setCt(int ct) {
		this.ct = ct;
	}

	int ps = 1;

	public void setPs(int ps) {
		this.ps = ps;
	}

	boolean etn = true;

	public void setEtn(boolean etn) { 
		this.etn = etn;
	}

	boolean dnd = true;

	public void setDnd(boolean dnd) {
		this.dnd = dnd;
	}

	public boolean isNS() {
		boolean ret = false;
		if( response != null && response instanceof ConnectResponse )
			ret = ((ConnectResponse)response).isNs();
		
		return ret;
	}
}
