/*
 * Addresses of the remote web service. Most entries name one method of a single ASMX service, used
 * for registration, activation, login, passwords, chemist details, stockists, pincodes, news,
 * knowledge, bonus offers, adverts and videos. Three entries are base folders for images, and the
 * e-poll entry is a page address that takes a chemist id.
 */
package com.garvadex.chemistconnect.constants;

public interface URLConstants {
	/**
	 * Each service entry is the service path followed by a method name, so the name has to match
	 * the server's spelling exactly, as with Conform_Chemist or GetStockiestList.
	 */
	public static final String MOBILE_REGISTRATION = "http://service.example/ccwebservice.asmx/Mobile_Registration";
    public static final String ACTIVATION_CODE = "http://service.example/ccwebservice.asmx/Activate_Chemist";
	 public static final String CONFIRM_CODE =
	 "http://service.example/ccwebservice.asmx/Conform_Chemist";
	 public static final String DETAIL_CHEMIST = "http://service.example/ccwebservice.asmx/AddChemist_Details";
	public static final String LOGIN_CHEMIST = "http://service.example/ccwebservice.asmx/Chemist_Login";

	public static final String FORGOT_PASSWORD = "http://service.example/ccwebservice.asmx/ForgotPassword";
	 public static final String GET_STOCKIST = "http://service.example/ccwebservice.asmx/GetStockiestList";
	public static final String GET_CHEMISTDETAILS = "http://service.example/ccwebservice.asmx/GetChemistDetails";
	 public static final String UPDATE_CHEMIST = "http://service.example/ccwebservice.asmx/UpdateChemist_Details";

	 public static final String PASSWORD_CHEMIST = "http://service.example/ccwebservice.asmx/ChangeChemist_Password";

	public static final String GET_PINCODEPLACE = "http://service.example/ccwebservice.asmx/GetPincodeData";
	public static final String GET_NEWS = "http://service.example/ccwebservice.asmx/GetNews";
	public static final String GET_NEWSDETAILSBYID = "http://service.example/ccwebservice.asmx/GetNewsDetailsByID";
	public static final String RESET_PASSWORD = "http://service.example/ccwebservice.asmx/ResetPassword";

	public static final String GET_KNOWLEDGE = "http://service.example/ccwebservice.asmx/GetKnowledge";

	/**
	 * The all, new, start and end bonus offer entries are four separate service methods.
	 */
	public static final String BONUS_OFFERALL = "http://service.example/ccwebservice.asmx/GetAllBonusOffer";

	public static final String BONUS_OFFERALLNEW = "http://service.example/ccwebservice.asmx/GetAllBonusOfferNew";
	public static final String BONUS_OFFERSTART = "http://service.example/ccwebservice.asmx/BonusOfferStart";

	public static final String BONUS_OFFEREND = "http://service.example/ccwebservice.asmx/BonusOfferEnd";
/**
 * The base folders end in a slash so that a photo file name can be appended directly.
 */
public static final String TV_IMAGES = "http://service.example/adminnew/newsphoto/";
	public static final String GET_ADV = "http://service.example/ccwebservice.asmx/GetAdvImg";

	public static final String TV_ADV = "http://service.example/adminnew/AdvPhoto/";

	public static final String TV_KNOWLEDGE = "http://service.example/adminnew/AckPhoto/";
	public static final String GET_VIDEOS ="http://service.example/ccwebservice.asmx/Get_AllPatientEducation";
	// the logged-in chemist's id (DrawerActivity.sChemistID) is appended where the page is loaded
	public static final String CC_EPOLL ="http://www.service.example/epoll?cid=";

}
