/*
 * Holds one record's values as plain String fields, each with a getter and a setter and no other
 * logic. Numbers, money amounts and dates all stay text, so callers parse them where they need
 * arithmetic or comparison. Every field is null until its setter runs, and nothing here checks or
 * converts what is stored.
 */
package com.quaranix.android.model;

/**
 * A list row or detail record as BasicDataSource reads it from the server.
 */
public class ListItemModel {
	/**
	 * The server-side key this id belongs to is not fixed here; which record it names depends on
	 * the screen that fills the model.
	 */
	private String id;
	private String title;
	private String name;
	private String unitName;
	private String createdt;
	private String imgUrl;
	private String address;
	private String classPic;
	/**
	 * count and bmCount are kept as text, so a sum or comparison needs Integer parsing by the
	 * caller and must handle null or non-numeric values.
	 */
	private String count;
	private String bmCount;
	private String remark;
	private String company;
	private String cardId;
	private String tel;
	private String userId;
	private String trueName;
	private String sex;
	private String age;
	private String mobile;
	private String logo;
	/**
	 * salary, alreadyMoney and waitMoney are text too; any total of them has to be parsed first,
	 * and the unit or format is whatever the filler stores.
	 */
	private String salary;
	private String alreadyMoney;
	private String waitMoney;
	/**
	 * birthday is stored as given, with no date parsing, so its format is set by whoever fills the
	 * model.
	 */
	private String birthday;
	private String height;
	private String weight;
	private String alipayId;
	private String alipayName;
	private String bankUserName;
	private String bankCard;
	private String bankAddress;
	private String schoolId;
	private String schoolname;
	private String areaId;
	private String cityId;
	private String httpUrl;

	public String getId() {
		return id;
	}

	/**
	 * Setters keep the value exactly as passed, null and empty strings included, with no trimming
	 * or validation.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClassPic() {
		return classPic;
	}

	public void setClassPic(String classPic) {
		this.classPic = classPic;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getBmCount() {
		return bmCount;
	}

	public void setBmCount(String bmCount) {
		this.bmCount = bmCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getAlreadyMoney() {
		return alreadyMoney;
	}

	public void setAlreadyMoney(String alreadyMoney) {
		this.alreadyMoney = alreadyMoney;
	}

	public String getWaitMoney() {
		return waitMoney;
	}

	public void setWaitMoney(String waitMoney) {
		this.waitMoney = waitMoney;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAlipayId() {
		return alipayId;
	}

	public void setAlipayId(String alipayId) {
		this.alipayId = alipayId;
	}

	public String getAlipayName() {
		return alipayName;
	}

	public void setAlipayName(String alipayName) {
		this.alipayName = alipayName;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

}
