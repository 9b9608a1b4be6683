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
    }

    public static class ColorRes {
    }

    public static class ArrayRes {
    }
}
