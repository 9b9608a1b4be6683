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
        public static final int bg = R.id.bg;
        public static final int containerFL = R.id.containerFL;
        public static final int guideRL = R.id.guideRL;
        public static final int gv1 = R.id.gv1;
        public static final int homeTopImage = R.id.homeTopImage;
        public static final int indicator = R.id.indicator;
        public static final int line = R.id.line;
        public static final int pager_iconmenu = R.id.pager_iconmenu;
        public static final int scrollview = R.id.scrollview;
        public static final int tabTitleTv = R.id.tabTitleTv;
        public static final int actionbarLeftRl = R.id.actionbarLeftRl;
        public static final int actionbarLogoRl = R.id.actionbarLogoRl;
        public static final int actionbarRightRl = R.id.actionbarRightRl;
        public static final int actionbarTitleTv = R.id.actionbarTitleTv;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_home = R.id.btn_home;
        public static final int btn_menu = R.id.btn_menu;
        public static final int btn_setting = R.id.btn_setting;
        public static final int closeIB = R.id.closeIB;
        public static final int confirmTV = R.id.confirmTV;
        public static final int contentLL = R.id.contentLL;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int fl = R.id.fl;
        public static final int getStampCountTV = R.id.getStampCountTV;
        public static final int left_drawer = R.id.left_drawer;
        public static final int loginLL = R.id.loginLL;
        public static final int loginLogoIV = R.id.loginLogoIV;
        public static final int mailET = R.id.mailET;
        public static final int passWordET = R.id.passWordET;
        public static final int progressLayout = R.id.progressLayout;
        public static final int text2 = R.id.text2;
        public static final int text3 = R.id.text3;
        public static final int titleTV = R.id.titleTV;
        public static final int titleTv = R.id.titleTv;
        public static final int detailTv = R.id.detailTv;
        public static final int contentListLL = R.id.contentListLL;
        public static final int vp = R.id.vp;
        public static final int keywordET = R.id.keywordET;
        public static final int descriptionTV = R.id.descriptionTV;
        public static final int searchBtn = R.id.searchBtn;
        public static final int telLL = R.id.telLL;
        public static final int telTv = R.id.telTv;
        public static final int telBtn = R.id.telBtn;
        public static final int mailLL = R.id.mailLL;
        public static final int mailTv = R.id.mailTv;
        public static final int mailBtn = R.id.mailBtn;
        public static final int linkLL = R.id.linkLL;
        public static final int linkTv = R.id.linkTv;
        public static final int linkBtn = R.id.linkBtn;
        public static final int addressLL = R.id.addressLL;
        public static final int addressTv = R.id.addressTv;
        public static final int addressBtn = R.id.addressBtn;
        public static final int accessRl = R.id.accessRl;
        public static final int accessTv = R.id.accessTv;
        public static final int opentimeRl = R.id.opentimeRl;
        public static final int opentimeTv = R.id.opentimeTv;
        public static final int closetimeRl = R.id.closetimeRl;
        public static final int closetimeTv = R.id.closetimeTv;
        public static final int btn_favorite = R.id.btn_favorite;
        public static final int around_shop_switch = R.id.around_shop_switch;
        public static final int locationSearchRL = R.id.locationSearchRL;
        public static final int search_btn = R.id.search_btn;
        public static final int submit_button = R.id.submit_button;
        public static final int skip_button = R.id.skip_button;
        public static final int attentionLL = R.id.attentionLL;
        public static final int attentionTV = R.id.attentionTV;
        public static final int attention_text1 = R.id.attention_text1;
        public static final int attention_text2 = R.id.attention_text2;
        public static final int attention_text3 = R.id.attention_text3;
        public static final int barcodeIV = R.id.barcodeIV;
        public static final int barcodeValueTV = R.id.barcodeValueTV;
        public static final int benefitLL = R.id.benefitLL;
        public static final int benefitParentLL = R.id.benefitParentLL;
        public static final int benifitCountTV = R.id.benifitCountTV;
        public static final int benifitImageIV = R.id.benifitImageIV;
        public static final int benifitNameTV = R.id.benifitNameTV;
        public static final int benifitUseBtn = R.id.benifitUseBtn;
        public static final int btn_pointcard_guide = R.id.btn_pointcard_guide;
        public static final int btn_stamp_guide = R.id.btn_stamp_guide;
        public static final int cameraIB = R.id.cameraIB;
        public static final int cancelBtn = R.id.cancelBtn;
        public static final int cardRL = R.id.cardRL;
        public static final int choiceRG = R.id.choiceRG;
        public static final int closeBtn = R.id.closeBtn;
        public static final int conditionTv = R.id.conditionTv;
        public static final int couponCodeET = R.id.couponCodeET;
        public static final int couponCodeLL = R.id.couponCodeLL;
        public static final int couponConditionsLL = R.id.couponConditionsLL;
        public static final int coupon_present = R.id.coupon_present;
        public static final int coupon_title = R.id.coupon_title;
        public static final int coupon_usage_conditions = R.id.coupon_usage_conditions;
        public static final int dateLL = R.id.dateLL;
        public static final int dateTv = R.id.dateTv;
        public static final int edit = R.id.edit;
        public static final int expireStampLL = R.id.expireStampLL;
        public static final int expireTicketLL = R.id.expireTicketLL;
        public static final int facebookBtn = R.id.facebookBtn;
        public static final int free1TV = R.id.free1TV;
        public static final int freeLL = R.id.freeLL;
        public static final int freeTV = R.id.freeTV;
        public static final int getStamps1TV = R.id.getStamps1TV;
        public static final int getStamps2TV = R.id.getStamps2TV;
        public static final int getStamps3TV = R.id.getStamps3TV;
        public static final int getstampIV = R.id.getstampIV;
        public static final int headTitleTV = R.id.headTitleTV;
        public static final int headView = R.id.headView;
        public static final int hintLabelTV = R.id.hintLabelTV;
        public static final int iconIV = R.id.iconIV;
        public static final int itemTitleTV = R.id.itemTitleTV;
        public static final int iv_barcode = R.id.iv_barcode;
        public static final int iv_card_bg = R.id.iv_card_bg;
        public static final int layout1 = R.id.layout1;
        public static final int layout2 = R.id.layout2;
        public static final int layout3 = R.id.layout3;
        public static final int layout4 = R.id.layout4;
        public static final int lineView = R.id.lineView;
        public static final int nameET = R.id.nameET;
        public static final int nameKanET = R.id.nameKanET;
        public static final int nameKanaLL = R.id.nameKanaLL;
        public static final int nameLL = R.id.nameLL;
        public static final int nameTV = R.id.nameTV;
        public static final int noExpireLL = R.id.noExpireLL;
        public static final int noteLL = R.id.noteLL;
        public static final int noteTV = R.id.noteTV;
        public static final int noticeLL = R.id.noticeLL;
        public static final int noticeTV = R.id.noticeTV;
        public static final int number1 = R.id.number1;
        public static final int number2 = R.id.number2;
        public static final int number3 = R.id.number3;
        public static final int number4 = R.id.number4;
        public static final int nwImage = R.id.nwImage;
        public static final int okBtn = R.id.okBtn;
        public static final int paddingView = R.id.paddingView;
        public static final int peopleET = R.id.peopleET;
        public static final int peopleLL = R.id.peopleLL;
        public static final int phoneLL = R.id.phoneLL;
        public static final int pinET = R.id.pinET;
        public static final int preferredDateET = R.id.preferredDateET;
        public static final int preferredTimeET = R.id.preferredTimeET;
        public static final int qrBtn = R.id.qrBtn;
        public static final int reserveBtn = R.id.reserveBtn;
        public static final int scanIB = R.id.scanIB;
        public static final int scanLabel = R.id.scanLabel;
        public static final int shareLL = R.id.shareLL;
        public static final int shareTV = R.id.shareTV;
        public static final int specialTv = R.id.specialTv;
        public static final int stampCard = R.id.stampCard;
        public static final int stampCardProgressBar = R.id.stampCardProgressBar;
        public static final int stampCardTitleTV = R.id.stampCardTitleTV;
        public static final int stampExpireLL = R.id.stampExpireLL;
        public static final int stampExpireTV = R.id.stampExpireTV;
        public static final int stampGetIV = R.id.stampGetIV;
        public static final int stampIV = R.id.stampIV;
        public static final int telET = R.id.telET;
        public static final int text = R.id.text;
        public static final int ticketExpireEndTV = R.id.ticketExpireEndTV;
        public static final int ticketExpireLL = R.id.ticketExpireLL;
        public static final int ticketExpireTV = R.id.ticketExpireTV;
        public static final int ticketTV = R.id.ticketTV;
        public static final int timeLL = R.id.timeLL;
        public static final int timeTv = R.id.timeTv;
        public static final int twitterBtn = R.id.twitterBtn;
        public static final int typeName1TV = R.id.typeName1TV;
        public static final int typeName2TV = R.id.typeName2TV;
        public static final int typeName3TV = R.id.typeName3TV;
        public static final int useCouponBtn = R.id.useCouponBtn;
        public static final int useCouponCountTV = R.id.useCouponCountTV;
        public static final int used_date = R.id.used_date;
        public static final int userInfoLL = R.id.userInfoLL;
        public static final int useticketBtn = R.id.useticketBtn;
        public static final int valueTV = R.id.valueTV;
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
        public static final int fragment_container = R.layout.fragment_container;
        public static final int fragment_group_folder_tab = R.layout.fragment_group_folder_tab;
        public static final int fragment_menu_button = R.layout.fragment_menu_button;
        public static final int fragment_menu_icon2 = R.layout.fragment_menu_icon2;
        public static final int fragment_menu_icon3 = R.layout.fragment_menu_icon3;
        public static final int fragment_menu_icon_parent = R.layout.fragment_menu_icon_parent;
        public static final int fragment_menu_image1 = R.layout.fragment_menu_image1;
        public static final int fragment_menu_image2 = R.layout.fragment_menu_image2;
        public static final int fragment_menu_tab_others = R.layout.fragment_menu_tab_others;
        public static final int fragment_menu_text = R.layout.fragment_menu_text;
        public static final int item_tab3 = R.layout.item_tab3;
        public static final int list_item_menu_button = R.layout.list_item_menu_button;
        public static final int list_item_menu_icon2 = R.layout.list_item_menu_icon2;
        public static final int list_item_menu_icon3 = R.layout.list_item_menu_icon3;
        public static final int list_item_menu_image = R.layout.list_item_menu_image;
        public static final int list_item_menu_text = R.layout.list_item_menu_text;
        public static final int ac_actionbar = R.layout.ac_actionbar;
        public static final int activity_home_drawer = R.layout.activity_home_drawer;
        public static final int dialog_beacon = R.layout.dialog_beacon;
        public static final int dialog_list_item = R.layout.dialog_list_item;
        public static final int dialog_stamp_get2 = R.layout.dialog_stamp_get2;
        public static final int ec_actionbar = R.layout.ec_actionbar;
        public static final int fragment_aclistview2 = R.layout.fragment_aclistview2;
        public static final int item_app_list = R.layout.item_app_list;
        public static final int layout_appindexing = R.layout.layout_appindexing;
        public static final int layout_login = R.layout.layout_login;
        public static final int list_item_menu_slide = R.layout.list_item_menu_slide;
        public static final int fragment_detail_shopinfo = R.layout.fragment_detail_shopinfo;
        public static final int fragment_loaddata = R.layout.fragment_loaddata;
        public static final int fragment_shop_favorite_select = R.layout.fragment_shop_favorite_select;
        public static final int list_header_favorite_shop = R.layout.list_header_favorite_shop;
        public static final int dialog_coupon_presen = R.layout.dialog_coupon_presen;
        public static final int dialog_coupon_use = R.layout.dialog_coupon_use;
        public static final int dialog_edit = R.layout.dialog_edit;
        public static final int dialog_edittext = R.layout.dialog_edittext;
        public static final int dialog_stamp_get = R.layout.dialog_stamp_get;
        public static final int dialog_stamp_useticket = R.layout.dialog_stamp_useticket;
        public static final int dialog_text1 = R.layout.dialog_text1;
        public static final int dialog_ticket_get = R.layout.dialog_ticket_get;
        public static final int fragment_detail_coupon = R.layout.fragment_detail_coupon;
        public static final int fragment_detail_noties = R.layout.fragment_detail_noties;
        public static final int fragment_point_card_list_gridview = R.layout.fragment_point_card_list_gridview;
        public static final int fragment_pointcard_detail = R.layout.fragment_pointcard_detail;
        public static final int fragment_pointcard_guide = R.layout.fragment_pointcard_guide;
        public static final int fragment_pointcard_pin = R.layout.fragment_pointcard_pin;
        public static final int fragment_reserve = R.layout.fragment_reserve;
        public static final int fragment_stamp = R.layout.fragment_stamp;
        public static final int fragment_stamp_guide = R.layout.fragment_stamp_guide;
        public static final int item_benifit = R.layout.item_benifit;
        public static final int item_radio = R.layout.item_radio;
        public static final int item_reserve_free1 = R.layout.item_reserve_free1;
        public static final int item_reserve_free2 = R.layout.item_reserve_free2;
        public static final int item_stamp_image = R.layout.item_stamp_image;
        public static final int point_card_list_item = R.layout.point_card_list_item;
        public static final int pointcard_userinfo_item = R.layout.pointcard_userinfo_item;
    }

    public static class StringRes {
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_tryagain = R.string.dialog_tryagain;
        public static final int error_message_no_network = R.string.error_message_no_network;
        public static final int error_network = R.string.error_network;
        public static final int error_occurred = R.string.error_occurred;
        public static final int error_title = R.string.error_title;
        public static final int loading = R.string.loading;
        public static final int beacon_bluetooth_requtest = R.string.beacon_bluetooth_requtest;
        public static final int date_limit3 = R.string.date_limit3;
        public static final int dialog_no = R.string.dialog_no;
        public static final int dialog_yes = R.string.dialog_yes;
        public static final int error_cannot_login = R.string.error_cannot_login;
        public static final int error_trayagain = R.string.error_trayagain;
        public static final int geofence_not_available = R.string.geofence_not_available;
        public static final int geofence_too_many_geofences = R.string.geofence_too_many_geofences;
        public static final int geofence_too_many_pending_intents = R.string.geofence_too_many_pending_intents;
        public static final int input_mailpass = R.string.input_mailpass;
        public static final int unknown_geofence_error = R.string.unknown_geofence_error;
        public static final int disable_in_preview = R.string.disable_in_preview;
        public static final int favorite_shop_title = R.string.favorite_shop_title;
        public static final int barcode_use_hint = R.string.barcode_use_hint;
        public static final int coupon_attention_text1 = R.string.coupon_attention_text1;
        public static final int coupon_attention_text2 = R.string.coupon_attention_text2;
        public static final int coupon_attention_text3 = R.string.coupon_attention_text3;
        public static final int coupon_attention_text4 = R.string.coupon_attention_text4;
        public static final int coupon_attention_text5 = R.string.coupon_attention_text5;
        public static final int coupon_lot_count2 = R.string.coupon_lot_count2;
        public static final int coupon_lot_count3 = R.string.coupon_lot_count3;
        public static final int coupon_reset_time = R.string.coupon_reset_time;
        public static final int dialog_rescan_barcode = R.string.dialog_rescan_barcode;
        public static final int error_no_input = R.string.error_no_input;
        public static final int error_no_select = R.string.error_no_select;
        public static final int no_expire = R.string.no_expire;
        public static final int pointcard_cancel = R.string.pointcard_cancel;
        public static final int pointcard_usage = R.string.pointcard_usage;
        public static final int put_pincode = R.string.put_pincode;
        public static final int reserve_confirmation = R.string.reserve_confirmation;
        public static final int share_getstamp = R.string.share_getstamp;
        public static final int share_text = R.string.share_text;
        public static final int stamp_card_title = R.string.stamp_card_title;
        public static final int stamp_guide = R.string.stamp_guide;
        public static final int stamp_guide_count = R.string.stamp_guide_count;
        public static final int stamp_guide_text1 = R.string.stamp_guide_text1;
        public static final int stamp_guide_text2 = R.string.stamp_guide_text2;
        public static final int stamp_guide_text3 = R.string.stamp_guide_text3;
        public static final int stamp_guide_type_name = R.string.stamp_guide_type_name;
        public static final int ticket = R.string.ticket;
        public static final int user_elements = R.string.user_elements;
    }

    public static class DrawableIds {
        public static final int ic_favorite_off2 = R.drawable.ic_favorite_off2;
        public static final int ic_favorite_on2 = R.drawable.ic_favorite_on2;
        public static final int ic_shop_list_favorite = R.drawable.ic_shop_list_favorite;
        public static final int inputbox = R.drawable.inputbox;
        public static final int ic_link = R.drawable.ic_link;
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_close = R.drawable.ic_close;
        public static final int ic_home_appindexing = R.drawable.ic_home_appindexing;
        public static final int ic_set = R.drawable.ic_set;
        public static final int ic_slide_menu = R.drawable.ic_slide_menu;
    }

    public static class DimenIds {
        public static final int iconmenu2_horizontal_spacing = R.dimen.iconmenu2_horizontal_spacing;
        public static final int iconmenu2_margin_bottom = R.dimen.iconmenu2_margin_bottom;
        public static final int iconmenu2_margin_left = R.dimen.iconmenu2_margin_left;
        public static final int iconmenu2_margin_right = R.dimen.iconmenu2_margin_right;
        public static final int iconmenu2_margin_top = R.dimen.iconmenu2_margin_top;
        public static final int iconmenu2_padding = R.dimen.iconmenu2_padding;
        public static final int iconmenu2_text_height = R.dimen.iconmenu2_text_height;
        public static final int iconmenu2_vertical_spacing = R.dimen.iconmenu2_vertical_spacing;
        public static final int iconmenu3_horizontal_spacing = R.dimen.iconmenu3_horizontal_spacing;
        public static final int iconmenu3_margin = R.dimen.iconmenu3_margin;
        public static final int iconmenu3_padding = R.dimen.iconmenu3_padding;
        public static final int iconmenu3_text_height = R.dimen.iconmenu3_text_height;
        public static final int iconmenu3_vertical_spacing = R.dimen.iconmenu3_vertical_spacing;
        public static final int margin20dp = R.dimen.margin20dp;
        public static final int margin4dp = R.dimen.margin4dp;
        public static final int tabwidget_width = R.dimen.tabwidget_width;
    }

    public static class AnimIds {
        public static final int push_up_in = R.anim.push_up_in;
        public static final int dialog_height = R.dimen.dialog_height;
    }

    public static class AnimIds {
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
        public static final int none = R.anim.none;
        public static final int ic_favorite_on = R.drawable.ic_favorite_on;
        public static final int ic_favorite_off = R.drawable.ic_favorite_off;
    }

    public static class DimenIds {
        public static final int textsize14 = R.dimen.textsize14;
    }

    public static class AnimIds {
        public static final int push_up_out = R.anim.push_up_out;
        public static final int bc_btn_scan_text = R.drawable.bc_btn_scan_text;
        public static final int coupon_use_btn1 = R.drawable.coupon_use_btn1;
        public static final int coupon_use_btn3 = R.drawable.coupon_use_btn3;
        public static final int coupon_used_btn = R.drawable.coupon_used_btn;
        public static final int ic_barcode_off = R.drawable.ic_barcode_off;
        public static final int ic_barcode_on = R.drawable.ic_barcode_on;
        public static final int link_btn_waku = R.drawable.link_btn_waku;
        public static final int stamp_btn_qr_off = R.drawable.stamp_btn_qr_off;
        public static final int stamp_btn_use1_2 = R.drawable.stamp_btn_use1_2;
        public static final int stamp_get_off = R.drawable.stamp_get_off;
    }

    public static class DimenIds {
        public static final int margin14dp = R.dimen.margin14dp;
        public static final int pointcard_userinfo_head_height = R.dimen.pointcard_userinfo_head_height;
        public static final int space_10dp = R.dimen.space_10dp;
        public static final int space_11dp = R.dimen.space_11dp;
        public static final int space_12dp = R.dimen.space_12dp;
        public static final int space_25dp = R.dimen.space_25dp;
        public static final int space_26dp = R.dimen.space_26dp;
        public static final int space_38dp = R.dimen.space_38dp;
        public static final int space_40dp = R.dimen.space_40dp;
        public static final int stamp_card_width_size = R.dimen.stamp_card_width_size;
        public static final int stamp_size = R.dimen.stamp_size;
        public static final int stamp_size2 = R.dimen.stamp_size2;
        public static final int stampcard_height_3_1 = R.dimen.stampcard_height_3_1;
        public static final int stampcard_height_3_2 = R.dimen.stampcard_height_3_2;
        public static final int stampcard_height_3_3 = R.dimen.stampcard_height_3_3;
        public static final int stampcard_height_4_1 = R.dimen.stampcard_height_4_1;
        public static final int stampcard_height_4_2 = R.dimen.stampcard_height_4_2;
        public static final int stampcard_height_4_3 = R.dimen.stampcard_height_4_3;
        public static final int stampcard_height_4_4 = R.dimen.stampcard_height_4_4;
        public static final int stampcard_height_5_1 = R.dimen.stampcard_height_5_1;
        public static final int stampcard_height_5_2 = R.dimen.stampcard_height_5_2;
        public static final int stampcard_height_5_3 = R.dimen.stampcard_height_5_3;
        public static final int stampcard_height_5_4 = R.dimen.stampcard_height_5_4;
        public static final int stampcard_height_5_5 = R.dimen.stampcard_height_5_5;
        public static final int stampcard_height_5_6 = R.dimen.stampcard_height_5_6;
    }

    public static class AnimIds {
        public static final int push_up_in2 = R.anim.push_up_in2;
        public static final int push_up_out2 = R.anim.push_up_out2;
        public static final int wave_scale = R.anim.wave_scale;
    }

    public static class ColorRes {
        public static final int light_gray = R.color.light_gray;
        public static final int red_color = R.color.red_color;
    }

    public static class ArrayRes {
    }
}
