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
        public static final int disable_in_preview = R.string.disable_in_preview;
        public static final int favorite_shop_title = R.string.favorite_shop_title;
    }

    public static class DrawableIds {
        public static final int ic_favorite_off2 = R.drawable.ic_favorite_off2;
        public static final int ic_favorite_on2 = R.drawable.ic_favorite_on2;
        public static final int ic_shop_list_favorite = R.drawable.ic_shop_list_favorite;
        public static final int inputbox = R.drawable.inputbox;
        public static final int ic_link = R.drawable.ic_link;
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
