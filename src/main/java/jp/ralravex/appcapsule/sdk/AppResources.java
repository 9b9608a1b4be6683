package jp.ralravex.appcapsule.sdk;

/**
 * The resources the code uses, by group: a plain mirror of R (each value is R's).
 */
public class AppResources {

    public static class IdRes {
        public static final int btnReLoad = R.id.btnReLoad;
        public static final int couponLableTv = R.id.couponLableTv;
        public static final int favoriteIconImage = R.id.favoriteIconImage;
        public static final int favoriteLableTv = R.id.favoriteLableTv;
        public static final int iv1 = R.id.iv1;
        public static final int tv1 = R.id.tv1;
        public static final int badgeNIV = R.id.badgeNIV;
        public static final int ic_link = R.id.ic_link;
        public static final int itemLL = R.id.itemLL;
        public static final int listview = R.id.listview;
        public static final int progressBar = R.id.progressBar;
        public static final int splash = R.id.splash;
        public static final int text1 = R.id.text1;
        public static final int tv2 = R.id.tv2;
        public static final int tv3 = R.id.tv3;
        public static final int tv4 = R.id.tv4;
        public static final int acidLL = R.id.acidLL;
        public static final int acidTV = R.id.acidTV;
        public static final int changecode_edittext = R.id.changecode_edittext;
        public static final int changepass_edittext = R.id.changepass_edittext;
        public static final int contentMessageTV = R.id.contentMessageTV;
        public static final int contentTv = R.id.contentTv;
        public static final int edittext = R.id.edittext;
        public static final int frameLayout = R.id.frameLayout;
        public static final int itemET = R.id.itemET;
        public static final int itemTV = R.id.itemTV;
        public static final int lableTV = R.id.lableTV;
        public static final int not_registered_layout = R.id.not_registered_layout;
        public static final int passcodeET = R.id.passcodeET;
        public static final int postDataBtn = R.id.postDataBtn;
        public static final int properyTV = R.id.properyTV;
        public static final int registButton = R.id.registButton;
        public static final int registered_code_tv = R.id.registered_code_tv;
        public static final int registered_layout = R.id.registered_layout;
        public static final int registered_pass_tv = R.id.registered_pass_tv;
        public static final int registered_share_btn = R.id.registered_share_btn;
        public static final int scrollView = R.id.scrollView;
        public static final int selectBtn = R.id.selectBtn;
        public static final int skipBtn = R.id.skipBtn;
        public static final int skipLL = R.id.skipLL;
        public static final int submitBtn = R.id.submitBtn;
        public static final int tag_data = R.id.tag_data;
        public static final int tag_id = R.id.tag_id;
        public static final int tag_view = R.id.tag_view;
        public static final int updateButton = R.id.updateButton;
        public static final int versionTV = R.id.versionTV;
        public static final int webViewFL = R.id.webViewFL;
        public static final int web_view_btn_back = R.id.web_view_btn_back;
        public static final int web_view_btn_forward = R.id.web_view_btn_forward;
        public static final int web_view_btn_refresh = R.id.web_view_btn_refresh;
        public static final int web_view_btn_share = R.id.web_view_btn_share;
        public static final int web_view_progress1 = R.id.web_view_progress1;
        public static final int web_view_progress2 = R.id.web_view_progress2;
    }

    public static class LayoutRes {
        public static final int item_list_foot_loading = R.layout.item_list_foot_loading;
        public static final int item_list_foot_retry = R.layout.item_list_foot_retry;
        public static final int list_item_favorite_shop = R.layout.list_item_favorite_shop;
        public static final int list_item_img_1text3 = R.layout.list_item_img_1text3;
        public static final int list_item_shop_list = R.layout.list_item_shop_list;
        public static final int fragment_aclistview1 = R.layout.fragment_aclistview1;
        public static final int item_list = R.layout.item_list;
        public static final int item_list_link = R.layout.item_list_link;
        public static final int list_item_chainlist = R.layout.list_item_chainlist;
        public static final int list_item_coupon = R.layout.list_item_coupon;
        public static final int list_item_notice = R.layout.list_item_notice;
        public static final int fragment_device_change_regist = R.layout.fragment_device_change_regist;
        public static final int fragment_device_change_top = R.layout.fragment_device_change_top;
        public static final int fragment_device_change_update = R.layout.fragment_device_change_update;
        public static final int fragment_freecontent = R.layout.fragment_freecontent;
        public static final int fragment_pass_code = R.layout.fragment_pass_code;
        public static final int fragment_setting = R.layout.fragment_setting;
        public static final int fragment_user_elements = R.layout.fragment_user_elements;
        public static final int fragment_webview = R.layout.fragment_webview;
        public static final int item_user_elements_spinner = R.layout.item_user_elements_spinner;
        public static final int list_item_link_list = R.layout.list_item_link_list;
        public static final int list_item_notification = R.layout.list_item_notification;
        public static final int pallet_web_view = R.layout.pallet_web_view;
        public static final int ueser_element_item_input = R.layout.ueser_element_item_input;
        public static final int web_view = R.layout.web_view;
    }

    public static class StringRes {
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_tryagain = R.string.dialog_tryagain;
        public static final int error_message_no_network = R.string.error_message_no_network;
        public static final int error_network = R.string.error_network;
        public static final int error_occurred = R.string.error_occurred;
        public static final int error_title = R.string.error_title;
        public static final int beacon_no_support = R.string.beacon_no_support;
        public static final int beacon_setting = R.string.beacon_setting;
        public static final int device_change_regist_preview_change_code = R.string.device_change_regist_preview_change_code;
        public static final int device_change_regist_share_body_text_format = R.string.device_change_regist_share_body_text_format;
        public static final int device_change_regist_share_subject_text_format = R.string.device_change_regist_share_subject_text_format;
        public static final int device_change_reset_dialog_text = R.string.device_change_reset_dialog_text;
        public static final int device_change_update_submit_confirm_text = R.string.device_change_update_submit_confirm_text;
        public static final int dialog_msg_newcontent = R.string.dialog_msg_newcontent;
        public static final int location = R.string.location;
        public static final int push = R.string.push;
        public static final int put_passcode = R.string.put_passcode;
        public static final int shop_beancon_no_support = R.string.shop_beancon_no_support;
        public static final int user_elements_confirmation = R.string.user_elements_confirmation;
        public static final int user_elements_regist_ok = R.string.user_elements_regist_ok;
    }

    public static class DrawableIds {
        public static final int ic_favorite_off2 = R.drawable.ic_favorite_off2;
        public static final int ic_favorite_on2 = R.drawable.ic_favorite_on2;
        public static final int ic_shop_list_favorite = R.drawable.ic_shop_list_favorite;
        public static final int inputbox = R.drawable.inputbox;
        public static final int ic_link = R.drawable.ic_link;
        public static final int regist_device_change_active_button = R.drawable.regist_device_change_active_button;
        public static final int regist_device_change_deactive_button = R.drawable.regist_device_change_deactive_button;
        public static final int update_device_change_active_button = R.drawable.update_device_change_active_button;
        public static final int user_input1 = R.drawable.user_input1;
        public static final int user_input2 = R.drawable.user_input2;
        public static final int user_input3 = R.drawable.user_input3;
        public static final int user_select2 = R.drawable.user_select2;
        public static final int user_select3 = R.drawable.user_select3;
    }

    public static class DimenIds {
        public static final int margin8dp = R.dimen.margin8dp;
    }

    public static class AnimIds {
    }

    public static class ColorRes {
        public static final int orange = R.color.orange;
    }

    public static class ArrayRes {
    }
}
