/*
 * Maps an XML property response onto a flat object using the Simple XML framework. The root
 * element is data, href is read from data/response, and every other field is read from
 * data/response/propstat/prop. Every element is optional, so a missing element leaves the Java
 * default in place: null for strings and 0 for the long and int fields. The getters and setters
 * give plain access to the mapped values, and toString flattens them into one line of name=value
 * pairs.
 */
package com.naver.android.ndrive.data.model.share;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * strict=false makes Simple skip any element or attribute that no field declares, so extra
 * properties in the response do not break the parse.
 */
@Root(name="data", strict=false)
public class ShareGetProperty extends BaseNDriveResult {

	/**
	 * Simple creates an instance through this no-argument constructor and then injects the
	 * annotated fields.
	 */
	public ShareGetProperty() {
	}

	/**
	 * href is the only element read one level higher, directly under response rather than under
	 * response/propstat/prop. Giving it the prop path would leave it null.
	 */
	@Element(name = "href", required = false)
	@Path("response")
	private String href;

	/**
	 * All remaining fields share the response/propstat/prop path, so Simple resolves them inside
	 * the same nested element. Dates are kept as the raw strings from the payload and are never
	 * parsed here.
	 */
	@Element(name = "creationdate", required = false)
	@Path("response/propstat/prop")
	private String creationDate;

	@Element(name = "lastaccessed", required = false)
	@Path("response/propstat/prop")
	private String lastAccessed;

	@Element(name = "filetype", required = false)
	@Path("response/propstat/prop")
	private String fileType;

	@Element(name = "getlastmodified", required = false)
	@Path("response/propstat/prop")
	private String lastModified;

	@Element(name = "resourcetype", required = false)
	@Path("response/propstat/prop")
	private String resourceType;

	/**
	 * Simple converts the element text into the long. When the element is absent the field stays
	 * 0, which cannot be told apart from a reported length of 0.
	 */
	@Element(name = "getcontentlength", required = false)
	@Path("response/propstat/prop")
	private long contentLength;

	@Element(name = "protect", required = false)
	@Path("response/propstat/prop")
	private String protect;

	@Element(name = "thumbnail", required = false)
	@Path("response/propstat/prop")
	private String thumbnail;

	@Element(name = "resourceno", required = false)
	@Path("response/propstat/prop")
	private long resourceNo;

	/**
	 * The count and status ints below also stay 0 when their elements are missing, so 0 means
	 * either absent or a real zero.
	 */
	@Element(name = "totalfilecnt", required = false)
	@Path("response/propstat/prop")
	private int totalFileCnt;
	
	@Element(name = "totalfoldercnt", required = false)
	@Path("response/propstat/prop")
	private int totalFolderCnt;

	@Element(name = "fileuploadstatus", required = false)
	@Path("response/propstat/prop")
	private int fileUploadStatus;

	@Element(name = "exif", required = false)
	@Path("response/propstat/prop")
	private String exif;

	@Element(name = "expiredate", required = false)
	@Path("response/propstat/prop")
	private String expireDate;

	@Element(name = "sharefoldername", required = false)
	@Path("response/propstat/prop")
	private String shareFolderName;

	@Element(name = "invitemessage", required = false)
	@Path("response/propstat/prop")
	private String inviteMessage;

	@Element(name = "ownership", required = false)
	@Path("response/propstat/prop")
	private String ownership;

	@Element(name = "accessiblecount", required = false)
	@Path("response/propstat/prop")
	private int accessibleCount;

	@Element(name = "shstartdate", required = false)
	@Path("response/propstat/prop")
	private String shStartDate;

	@Element(name = "shcount", required = false)
	@Path("response/propstat/prop")
	private int shCount;
	
	@Element(name = "masternickname", required = false)
	@Path("response/propstat/prop")
	private String masterNickname;
	
	@Element(name = "totalpath", required = false)
	@Path("response/propstat/prop")
	private String totalPath;

	@Element(name = "subpath", required = false)
	@Path("response/propstat/prop")
	private String subpath;

	@Element(name = "virusstatus", required = false)
	@Path("response/propstat/prop")
	private String virusStatus;
	
	@Element(name = "copyright", required = false)
	@Path("response/propstat/prop")
	private String copyright;
	
	@Element(name = "owneridc", required = false)
	@Path("response/propstat/prop")
	private long ownerIdcNum;
	
	/**
	 * None of the accessors below converts or validates anything: null strings and 0 values pass
	 * through exactly as parsed or set.
	 */
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(String lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getProtect() {
		return protect;
	}

	public void setProtect(String protect) {
		this.protect = protect;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getResourceNo() {
		return resourceNo;
	}

	public void setResourceNo(long resourceNo) {
		this.resourceNo = resourceNo;
	}

	public int getTotalFileCnt() {
		return totalFileCnt;
	}

	public void setTotalFileCnt(int totalFileCnt) {
		this.totalFileCnt = totalFileCnt;
	}

	public int getTotalFolderCnt() {
		return totalFolderCnt;
	}

	public void setTotalFolderCnt(int totalFolderCnt) {
		this.totalFolderCnt = totalFolderCnt;
	}

	public int getFileUploadStatus() {
		return fileUploadStatus;
	}

	public void setFileUploadStatus(int fileUploadStatus) {
		this.fileUploadStatus = fileUploadStatus;
	}

	public String getExif() {
		return exif;
	}

	public void setExif(String exif) {
		this.exif = exif;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getShareFolderName() {
		return shareFolderName;
	}

	public void setShareFolderName(String shareFolderName) {
		this.shareFolderName = shareFolderName;
	}

	public String getInviteMessage() {
		return inviteMessage;
	}

	public void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}

	public String getOwnership() {
		return ownership;
	}

	public void setOwnership(String ownership) {
		this.ownership = ownership;
	}

	public int getAccessibleCount() {
		return accessibleCount;
	}

	public void setAccessibleCount(int accessibleCount) {
		this.accessibleCount = accessibleCount;
	}

	public String getShStartDate() {
		return shStartDate;
	}

	public void setShStartDate(String shStartDate) {
		this.shStartDate = shStartDate;
	}

	public int getShCount() {
		return shCount;
	}

	public void setShCount(int shCount) {
		this.shCount = shCount;
	}

	public String getMasterNickname() {
		return masterNickname;
	}

	public void setMasterNickname(String masterNickname) {
		this.masterNickname = masterNickname;
	}

	public String getTotalPath() {
		return totalPath;
	}

	public void setTotalPath(String totalPath) {
		this.totalPath = totalPath;
	}

	public String getSubpath() {
		return subpath;
	}

	public void setSubpath(String subpath) {
		this.subpath = subpath;
	}

	public String getVirusStatus() {
		return virusStatus;
	}

	public void setVirusStatus(String virusStatus) {
		this.virusStatus = virusStatus;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public long getOwnerIdcNum() {
		return ownerIdcNum;
	}

	public void setOwnerIdcNum(long ownerIdcNum) {
		this.ownerIdcNum = ownerIdcNum;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public String toString() {
		// Only this class's own fields are listed, not those inherited from BaseNDriveResult.
		StringBuilder builder = new StringBuilder();
		// Appends every field in declaration order as name=value pairs separated by bare commas,
		// for example "ShareGetProperty [href=/a,creationDate=null,...]". Null strings print as
		// null through StringBuilder.append.
		builder.append("ShareGetProperty [href=").append(href)
				.append(",creationDate=").append(creationDate)
				.append(",lastAccessed=").append(lastAccessed)
				.append(",fileType=").append(fileType).append(",lastModified=")
				.append(lastModified).append(",resourceType=")
				.append(resourceType).append(",contentLength=")
				.append(contentLength).append(",protect=").append(protect)
				.append(",thumbnail=").append(thumbnail)
				.append(",resourceNo=").append(resourceNo)
				.append(",totalFileCnt=").append(totalFileCnt)
				.append(",totalFolderCnt=").append(totalFolderCnt)
				.append(",fileUploadStatus=").append(fileUploadStatus)
				.append(",exif=").append(exif).append(",expireDate=")
				.append(expireDate).append(",shareFolderName=")
				.append(shareFolderName).append(",inviteMessage=")
				.append(inviteMessage).append(",ownership=").append(ownership)
				.append(",accessibleCount=").append(accessibleCount)
				.append(",shStartDate=").append(shStartDate)
				.append(",shCount=").append(shCount)
				.append(",masterNickname=").append(masterNickname)
				.append(",totalPath=").append(totalPath).append(",subpath=")
				.append(subpath).append(",virusStatus=").append(virusStatus)
				.append(",copyright=").append(copyright)
				.append(",ownerIdcNum=").append(ownerIdcNum).append("]");
		return builder.toString();
	}

}
