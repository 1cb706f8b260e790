/*
 * A plain serializable holder of one driver's details as a passenger screen shows them: text
 * fields, flags, a position and two images. Every accessor stores or returns the field with no
 * checks. Fields keep their Java defaults (null, 0 or false) until set.
 */
package lt.lannerex.app.keleivis;

import java.io.Serializable;

/**
 * The driver card a passenger sees: filled by GetDriverDetails, passed on in Bundles and Intents.
 * Images are kept as bytes so that they travel with it.
 */
public class ObjPass implements Serializable {

	/**
	 * Java serialization matches on this id, so it must stay the same for copies written by one
	 * build to be read by another.
	 */
	private static final long serialVersionUID = 1L;

	private String uniqId;
	private String name;
	private String car;
	private String email;
	private String phone;
	private String phoneCode;
	/**
	 * Rating, seats, price, time and distance are kept as text; nothing in this class parses them.
	 */
	private String rating;
	private String fbImgUrl;
	private String facebookId;
	private String seats;
	private String price;
	private String time;
	private String distance;
	private String destinationFrom;
	private String destinationTo;
	/**
	 * A status code kept apart from the boolean status.
	 */
	private int statusDetails;
	private boolean status;
	private boolean isTaksi;
	private boolean useFbReg;
	/**
	 * The driver's position; it stays 0 until a setter stores one.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Byte arrays serialize with the object, unlike ObjDriver's transient Bitmaps, so these
	 * survive a Bundle or Intent.
	 */
	private byte[] custImage;
	private byte[] facebookImg;

	public String getUniqId() {
		return uniqId;
	}

	public void setUniqId(String uniqId) {
		this.uniqId = uniqId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setFbImgUrl(String fbImgUrl) {
		this.fbImgUrl = fbImgUrl;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDestinationFrom() {
		return destinationFrom;
	}

	public void setDestinationFrom(String destinationFrom) {
		this.destinationFrom = destinationFrom;
	}

	public String getDestinationTo() {
		return destinationTo;
	}

	public void setDestinationTo(String destinationTo) {
		this.destinationTo = destinationTo;
	}

	public int getStatusDetails() {
		return statusDetails;
	}

	public void setStatusDetails(int statusDetails) {
		this.statusDetails = statusDetails;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean getIsTaksi() {
		return isTaksi;
	}

	public void setIsTaksi(boolean isTaksi) {
		this.isTaksi = isTaksi;
	}

	public boolean getUseFbReg() {
		return useFbReg;
	}

	public void setUseFbReg(boolean useFbReg) {
		this.useFbReg = useFbReg;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * The stored array itself is returned, so changes made by the caller show here too.
	 */
	public byte[] getCustImage() {
		return custImage;
	}

	public void setCustImage(byte[] custImage) {
		this.custImage = custImage;
	}

	public byte[] getFacebookImg() {
		return facebookImg;
	}

	public void setFacebookImg(byte[] facebookImg) {
		this.facebookImg = facebookImg;
	}
}
