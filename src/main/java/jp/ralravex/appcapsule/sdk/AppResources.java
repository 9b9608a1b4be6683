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
        public static final int ImagePV = R.id.ImagePV;
        public static final int btn_sort = R.id.btn_sort;
        public static final int categoryListLL = R.id.categoryListLL;
        public static final int content1TV = R.id.content1TV;
        public static final int contentForCountLineTV = R.id.contentForCountLineTV;
        public static final int detailLL = R.id.detailLL;
        public static final int imageIv = R.id.imageIv;
        public static final int imageTv = R.id.imageTv;
        public static final int itemsLL = R.id.itemsLL;
        public static final int keyWordSearch = R.id.keyWordSearch;
        public static final int mainLL = R.id.mainLL;
        public static final int pagerVP = R.id.pagerVP;
        public static final int postageCb = R.id.postageCb;
        public static final int postageLL = R.id.postageLL;
        public static final int priceFromEv = R.id.priceFromEv;
        public static final int priceToEv = R.id.priceToEv;
        public static final int readmoreBtn = R.id.readmoreBtn;
        public static final int saleLL = R.id.saleLL;
        public static final int saleSw = R.id.saleSw;
        public static final int stockCb = R.id.stockCb;
        public static final int stockLL = R.id.stockLL;
        public static final int title1TV = R.id.title1TV;
        public static final int topImageIv = R.id.topImageIv;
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
        public static final int fragment_acgridview = R.layout.fragment_acgridview;
        public static final int fragment_aclistview = R.layout.fragment_aclistview;
        public static final int fragment_detail_faq = R.layout.fragment_detail_faq;
        public static final int fragment_detail_product = R.layout.fragment_detail_product;
        public static final int fragment_ec_home = R.layout.fragment_ec_home;
        public static final int fragment_ec_search = R.layout.fragment_ec_search;
        public static final int fragment_gallery_detail = R.layout.fragment_gallery_detail;
        public static final int fragment_gallery_view_pager = R.layout.fragment_gallery_view_pager;
        public static final int fragment_listview = R.layout.fragment_listview;
        public static final int item_image = R.layout.item_image;
        public static final int list_item_faq = R.layout.list_item_faq;
        public static final int list_item_gallery_icon3 = R.layout.list_item_gallery_icon3;
        public static final int list_item_img_2text2 = R.layout.list_item_img_2text2;
        public static final int list_item_product = R.layout.list_item_product;
    }

    public static class StringRes {
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_tryagain = R.string.dialog_tryagain;
        public static final int error_message_no_network = R.string.error_message_no_network;
        public static final int error_network = R.string.error_network;
        public static final int error_occurred = R.string.error_occurred;
        public static final int error_title = R.string.error_title;
        public static final int dialog_finish = R.string.dialog_finish;
        public static final int have_special_character = R.string.have_special_character;
        public static final int msg_nofound = R.string.msg_nofound;
        public static final int msg_nofound_by_category = R.string.msg_nofound_by_category;
        public static final int product_list = R.string.product_list;
        public static final int searching = R.string.searching;
        public static final int sort_product = R.string.sort_product;
        public static final int view_history = R.string.view_history;
    }

    public static class DrawableIds {
        public static final int ic_favorite_off2 = R.drawable.ic_favorite_off2;
        public static final int ic_favorite_on2 = R.drawable.ic_favorite_on2;
        public static final int ic_shop_list_favorite = R.drawable.ic_shop_list_favorite;
        public static final int inputbox = R.drawable.inputbox;
        public static final int ic_link = R.drawable.ic_link;
        public static final int ic_search_btn = R.drawable.ic_search_btn;
    }

    public static class DimenIds {
        public static final int icon_wh = R.dimen.icon_wh;
    }

    public static class AnimIds {
        public static final int gallery_down_out = R.anim.gallery_down_out;
        public static final int gallery_up_in = R.anim.gallery_up_in;
        public static final int gallery_up_in2 = R.anim.gallery_up_in2;
    }

    public static class ColorRes {
    }

    public static class ArrayRes {
        public static final int product_sort = R.array.product_sort;
    }
}
