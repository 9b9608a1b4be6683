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
    }

    public static class StringRes {
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_tryagain = R.string.dialog_tryagain;
        public static final int error_message_no_network = R.string.error_message_no_network;
        public static final int error_network = R.string.error_network;
        public static final int error_occurred = R.string.error_occurred;
        public static final int error_title = R.string.error_title;
    }

    public static class DrawableIds {
        public static final int ic_favorite_off2 = R.drawable.ic_favorite_off2;
        public static final int ic_favorite_on2 = R.drawable.ic_favorite_on2;
        public static final int ic_shop_list_favorite = R.drawable.ic_shop_list_favorite;
        public static final int inputbox = R.drawable.inputbox;
        public static final int ic_link = R.drawable.ic_link;
    }

    public static class DimenIds {
    }

    public static class AnimIds {
    }

    public static class ColorRes {
    }

    public static class ArrayRes {
    }
}
