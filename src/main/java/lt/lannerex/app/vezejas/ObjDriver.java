/*
 * A mutable serializable driver record, with text fields, flags and two images behind plain
 * getters and setters. Fields keep their Java defaults until set. clone gives a shallow copy that
 * an edit screen can change and then swap in only once the server agrees.
 */
package lt.lannerex.app.vezejas;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A driver: the logged-in one (MainActivity.objDriver), a registration form or a row of the
 * passengers' lists. Images are not serialized.
 */
public class ObjDriver implements Serializable, Cloneable {

	/**
	 * Java serialization matches on this id, so it must stay the same for copies written by one
	 * build to be read by another.
	 */
	private static final long serialVersionUID = 1L;

	private String uniqId;
	private String name;
	private String car;
	private String email;
	/**
	 * Null means no new password: Vezejas_redaguoti_profili stores null when its field is empty.
	 */
	private String password;
	private String phone;
	private String phoneCode;
	private String rating;
	private String fbImgUrl;
	private String facebookId;
	private String regId;
	private String seats;
	private String price;
	private String time;
	private String distance;
	private String destinationFrom;
	private String destinationTo;
	private int statusDetails;
	private boolean status;
	private boolean isTaksi;
	private boolean useFbReg;
	/**
	 * Because these are transient, both images are null after deserialization, so a driver passed
	 * through a Bundle loses them.
	 */
	private transient Bitmap custImage;
	private transient Bitmap facebookImg;

	/** A copy to edit; the images are shared. */
	@Override
	public ObjDriver clone() {
		try {
			return (ObjDriver) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch cannot be reached; it is turned into
			// an AssertionError.
			throw new AssertionError(e);
		}
	}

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getFbImgUrl() {
		return fbImgUrl;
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

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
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

	public String getDistance() {
		return distance;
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

	public boolean isStatus() {
		return status;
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

	/**
	 * The Bitmap object itself is returned, the same one that any clone shares.
	 */
	public Bitmap getCustImage() {
		return custImage;
	}

	public void setCustImage(Bitmap custImage) {
		this.custImage = custImage;
	}

	public Bitmap getFacebookImg() {
		return facebookImg;
	}

	public void setFacebookImg(Bitmap facebookImg) {
		this.facebookImg = facebookImg;
	}
}
