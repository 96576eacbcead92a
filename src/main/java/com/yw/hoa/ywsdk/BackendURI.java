/*
 * Holds the backend endpoint URLs as public string fields on one shared object. The constructor is
 * private, so the static instance is the only object ever created. All URLs sit in one declaration
 * and share the same api base path. AuthActivity reads SOCIAL_SIGNIN through
 * Setting.getInstance().backendURI. The fields are neither static nor final, so anyone holding the
 * object can change a URL for every later reader.
 */
package com.yw.hoa.ywsdk;

public class BackendURI {
    /**
     * Created when the class is initialised; it is the only use of the private constructor.
     */
    public static BackendURI instance = new BackendURI();

    // Info
    public String GET_EVENT_LIST = "https://mobile.backend.example/mobile_restful/api/getEventList", POST_ERROR = "https://mobile.backend.example/mobile_restful/api/errorhanding",

    // Authentication
    AUTHENTICATE_TOKEN = "https://mobile.backend.example/mobile_restful/api/validToken", GET_USER = "https://mobile.backend.example/mobile_restful/api/user_info", SIGNIN = "https://mobile.backend.example/mobile_restful/api/login", SOCIAL_SIGNIN = "https://mobile.backend.example/mobile_restful/api/socialsigin", GET_PACKAGE_LIST = "https://mobile.backend.example/mobile_restful/api/get_package", SIGNUP = "https://mobile.backend.example/mobile_restful/api/register", SIGNOUT = "https://mobile.backend.example/mobile_restful/api/signout",
    // User
    UPDATE_PROFILE = "https://mobile.backend.example/mobile_restful/api/updateProfile",

    // Payment
    PAY = "https://mobile.backend.example/mobile_restful/api/pay", PAYABLE = "https://mobile.backend.example/mobile_restful/api/payable",

    // Item

    GET_ITEM_LIST = "https://mobile.backend.example/mobile_restful/api/getItemList",

    GOOGLE_RECHARGE = "https://mobile.backend.example/mobile_restful/api/googleRecharge",

    /** Support Mobile card recharging */
    MSC_RECHARGE = "https://mobile.backend.example/mobile_restful/api/payment",

    /** Pay for an in-game product */
    PAY_FOR_IN_GAME_PRODUCT = "https://mobile.backend.example/mobile_restful/api/goldTransfer",

    /** To check whether live MSC payment method is working or not */
    LIVE_MSC_PAYMENT_METHOD = "https://mobile.backend.example/mobile_restful/api/checkMCardRechargingInGoogleActivation",

    /** GIFT */
    GET_GIFT = "https://mobile.backend.example/mobile_restful/api/receiveGiftcode",

    GET_GIFT_BY_CODE = "https://mobile.backend.example/mobile_restful/api/gifcode_received",

    GET_GIFT_LIST = "https://mobile.backend.example/mobile_restful/api/getGiftcodes",

    /** Account activation */
    ACTIVATE_USER = "https://mobile.backend.example/mobile_restful/api/activate";

    private BackendURI() {}

}
