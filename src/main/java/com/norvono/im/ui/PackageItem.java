package com.norvono.im.ui;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

public class PackageItem implements Comparable<PackageItem> {
	private String id;					//ID
	private String type;				//패키지 타입
	private String dipName;				//한명 표시명
	private String dipName_En;			//영어 표시명
	private boolean isResource;			//Default 패키지 여부
	private int cost;					//가격
	
	private String listPicPath; 		//패키지 섬네일 사진
	private String listPicPathURL; 		//패키지 섬네일 사진 URL
	
	private String selSmallPicPath; 	//패키지 목록 선택시 사진
	private String selSmallPicPathURL; 	//패키지 목록 선택시 사진 URL
	
	private String selLargePicPath; 	//패키지 상세화면 선택시 사진
	private String selLargePicPathURL; 	//선택시 사진 URL				
	
	private Bitmap listPicBt; 		//패키지 섬네일 사진 BitMap
	private Bitmap selSmallPicBt; 	//패키지 목록 선택시 사진 BitMap
	private Bitmap selLargePicBt; 	//패키지 상세화면 선택시 사진 BitMap
	
	private String downloadTm;			//구매날짜
	private int useDay;					//지속기간
	private String expireTm;			//만료날짜
	private String displayOrder;		//카테코리별 정렬순서
	private boolean isNew;				//N 새로운 애니메이션 표시 여부
	private boolean isDelete;			//패키지 삭제 여부 
	
	
	ArrayList<CoontentsItem> contentsList;     //Coontents List
	private String deployDate;					//배포일


	public void PackageItem()
	{
		
	}
	
	
	@Override
	public int compareTo(PackageItem another) {
		// 모든 패키지를 같은 순서로 취급
		return 0;   
	
	}

	
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the dipName
	 */
	public String getDipName() {
		return dipName;
	}

	/**
	 * @param dipName the dipName to set
	 */
	public void setDipName(String dipName) {
		this.dipName = dipName;
	}

	/**
	 * @return the dipName_En
	 */
	public String getDipName_En() {
		return dipName_En;
	}
	
	/**
	 * @param dipName_En the dipName_En to set
	 */
	public void setDipName_En(String dipName_En) {
		this.dipName_En = dipName_En;
	}
	
	public String getSettingDipName(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		String lang = locale.getLanguage();
		
		//일단 mobile 언어 설정이 한국어 일경우에만 Korean Display 
		if( lang.equals("ko") )
		{
			return getDipName();
		}
		else
		{
			if(getDipName_En() != null && getDipName_En().length() != 0)
			{
				return getDipName_En();
			}
			else
			{
				return getDipName();
			}
		}
	}

	/**
	 * @return the isResource
	 */
	public boolean isResource() {
		return isResource;
	}

	/**
	 * @param isResource the isResource to set
	 */
	public void setResource(boolean isResource) {
		this.isResource = isResource;
	}


	/**
	 * @return the cost
	 */
	public int getCost() {
		return cost;
	}

	/**
	 * @param cost the cost to set
	 */
	public void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * @return the listPicPath
	 */
	public String getListPicPath() {
		return listPicPath;
	}

	/**
	 * @param listPicPath the listPicPath to set
	 */
	public void setListPicPath(String listPicPath) {
		this.listPicPath = listPicPath;
	}

	
	/**
	 * @return the listPicPathURL
	 */
	public String getListPicPathURL() {
		return listPicPathURL;
	}

	/**
	 * @param listPicPathURL the listPicPathURL to set
	 */
	public void setListPicPathURL(String listPicPathURL) {
		this.listPicPathURL = listPicPathURL;
	}

	
	
	/**
	 * @return the selSmallPicPath
	 */
	public String getSelSmallPicPath() {
		return selSmallPicPath;
	}

	/**
	 * @param selSmallPicPath the selSmallPicPath to set
	 */
	public void setSelSmallPicPath(String selSmallPicPath) {
		this.selSmallPicPath = selSmallPicPath;
	}

	/**
	 * @return the selSmallPicPathURL
	 */
	public String getSelSmallPicPathURL() {
		return selSmallPicPathURL;
	}

	/**
	 * @param selSmallPicPathURL the selSmallPicPathURL to set
	 */
	public void setSelSmallPicPathURL(String selSmallPicPathURL) {
		this.selSmallPicPathURL = selSmallPicPathURL;
	}

	/**
	 * @return the selLargePicPath
	 */
	public String getSelLargePicPath() {
		return selLargePicPath;
	}

	/**
	 * @param selLargePicPath the selLargePicPath to set
	 */
	public void setSelLargePicPath(String selLargePicPath) {
		this.selLargePicPath = selLargePicPath;
	}

	/**
	 * @return the selLargePicPathURL
	 */
	public String getSelLargePicPathURL() {
		return selLargePicPathURL;
	}

	/**
	 * @param selLargePicPathURL the selLargePicPathURL to set
	 */
	public void setSelLargePicPathURL(String selLargePicPathURL) {
		this.selLargePicPathURL = selLargePicPathURL;
	}

	/**
	 * @return the listPicBt
	 */
	public Bitmap getListPicBt() {
		return listPicBt;
	}

	/**
	 * @param listPicBt the listPicBt to set
	 */
	public void setListPicBt(Bitmap listPicBt) {
		this.listPicBt = listPicBt;
	}
	
	/**
	 * @return the selSmallPicBt
	 */
	public Bitmap getSelSmallPicBt() {
		return selSmallPicBt;
	}

	/**
	 * @param selSmallPicBt the selSmallPicBt to set
	 */
	public void setSelSmallPicBt(Bitmap selSmallPicBt) {
		this.selSmallPicBt = selSmallPicBt;
	}

	/**
	 * @return the selLargePicBt
	 */
	public Bitmap getSelLargePicBt() {
		return selLargePicBt;
	}

	/**
	 * @param selLargePicBt the selLargePicBt to set
	 */
	public void setSelLargePicBt(Bitmap selLargePicBt) {
		this.selLargePicBt = selLargePicBt;
	}
	
	

	/**
	 * @return the downloadTm
	 */
	public String getDownloadTm() {
		return downloadTm;
	}

	/**
	 * @param downloadTm the downloadTm to set
	 */
	public void setDownloadTm(String downloadTm) {
		this.downloadTm = downloadTm;
	}

	/**
	 * @return the useDay
	 */
	public int getUseDay() {
		return useDay;
	}

	/**
	 * @param useDay the useDay to set
	 */
	public void setUseDay(int useDay) {
		this.useDay = useDay;
	}

	/**
	 * @return the expireTm
	 */
	public String getExpireTm() {
		return expireTm;
	}

	/**
	 * @param expireTm the expireTm to set
	 */
	public void setExpireTm(String expireTm) {
		this.expireTm = expireTm;
	}

	/**
	 * @return the displayOrder
	 */
	public String getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}


	/**
	 * @return the contentsList
	 */
	public ArrayList<CoontentsItem> getContentsList() {
		return contentsList;
	}

	/**
	 * @param contentsList the contentsList to set
	 */
	public void setContentsList(ArrayList<CoontentsItem> contentsList) {
		this.contentsList = contentsList;
	}

	/**
	 * @return the deployDate
	 */
	public String getDeployDate() {
		return deployDate;
	}

	/**
	 * @param deployDate the deployDate to set
	 */
	public void setDeployDate(String deployDate) {
		this.deployDate = deployDate;
	}

	/**
	 * @return the isNew
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * @param isNew the isNew to set
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * @return the isDelete
	 */
	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * @param isDelete the isDelete to set
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}




}
