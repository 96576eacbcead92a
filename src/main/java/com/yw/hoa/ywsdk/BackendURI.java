package com.yw.hoa.ywsdk;

public class BackendURI {
    public static BackendURI instance = new BackendURI();

    // Info
    public String GET_EVENT_LIST = "http://mobile.backend.example/mobile_restful/api/getEventList", POST_ERROR = "http://mobile.backend.example/mobile_restful/api/errorhanding",

    // Authentication
    AUTHENTICATE_TOKEN = "http://mobile.backend.example/mobile_restful/api/validToken", GET_USER = "http://mobile.backend.example/mobile_restful/api/user_info", SIGNIN = "http://mobile.backend.example/mobile_restful/api/login", SOCIAL_SIGNIN = "http://mobile.backend.example/mobile_restful/api/socialsigin", GET_PACKAGE_LIST = "http://mobile.backend.example/mobile_restful/api/get_package", SIGNUP = "http://mobile.backend.example/mobile_restful/api/register", SIGNOUT = "http://mobile.backend.example/mobile_restful/api/signout",
    // User
    UPDATE_PROFILE = "http://mobile.backend.example/mobile_restful/api/updateProfile",

    // Payment
    PAY = "http://mobile.backend.example/mobile_restful/api/pay", PAYABLE = "http://mobile.backend.example/mobile_restful/api/payable",

    // Item

    GET_ITEM_LIST = "http://mobile.backend.example/mobile_restful/api/getItemList",

    GOOGLE_RECHARGE = "http://mobile.backend.example/mobile_restful/api/googleRecharge",

    /** Support Mobile card recharging */
    MSC_RECHARGE = "http://mobile.backend.example/mobile_restful/api/payment",

    /** Pay for an in-game product */
    PAY_FOR_IN_GAME_PRODUCT = "http://mobile.backend.example/mobile_restful/api/goldTransfer",

    /** To check whether live MSC payment method is working or not */
    LIVE_MSC_PAYMENT_METHOD = "http://mobile.backend.example/mobile_restful/api/checkMCardRechargingInGoogleActivation",

    /** GIFT */
    GET_GIFT = "http://mobile.backend.example/mobile_restful/api/receiveGiftcode",

    GET_GIFT_BY_CODE = "http://mobile.backend.example/mobile_restful/api/gifcode_received",

    GET_GIFT_LIST = "http://mobile.backend.example/mobile_restful/api/getGiftcodes",

    /** Account activation */
    ACTIVATE_USER = "http://mobile.backend.example/mobile_restful/api/activate";

    private BackendURI() {}

}
