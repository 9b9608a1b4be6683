/*
 * Application-wide store that builds push settings from AppConfig, parses design.xml from the
 * app's private files into per-page key/value maps, and keeps in-memory caches of lists, folders
 * and shop data keyed by page id or link. getPage serves page maps from pageCache and, on a miss,
 * parses them through loadPageData, which runs an XPath query against the document returned by
 * loadDocument. parseAppData stores the parsed Document in doc, which later loadDocument calls
 * return, and copies status, app id and version into shared preferences. registerPush reads
 * pushSettings without a null check, so onCreate must have run first.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calralix.cloud.mb.NCMB;
import com.calralix.cloud.mb.NCMBException;
import com.calralix.cloud.mb.NCMBInstallation;
import com.calralix.cloud.mb.NCMBPush;
import com.calralix.cloud.mb.RegistrationCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.BeaconEntry;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.LaunchList;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ServiceType;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CapsuleApplication extends Application {

    private ContentInfo pushSettings;
    /**
     * Page id to parsed page data. It is filled by getPage and emptied only by clearPageCache;
     * clearDocument does not touch it.
     */
    private Map<String, LazyMaps> pageCache;
    private String appType;
    private List<BeaconEntry> slides;
    /**
     * These three list maps are created on the first put, so their getters return null until then.
     */
    private Map<String, List<ACListItem>> acListMap;
    private Map<String, List<ACListItem>> secondAcListMap;
    private Map<String, List<ACListItem>> thirdAcListMap;
    private List<GeoPushItem> geoPushItems;
    private Map<String, GroupFolder> groupFolderMap;
    private PointCardList pointCardList;
    private DeviceChange deviceChange;
    private ShopList currentShopList;
    private ShopCategoryList currentShopCategoryList;
    
    /**
     * Created on first putShopList or putShopCategoryList, or replaced wholesale by the setters;
     * getShopList and getShopCategoryList return null while they are absent.
     */
    private Map<String, ShopList> shopListMap;
    private Map<String, ShopCategoryList> shopCategoryMap;
    
    private LaunchList launchList;

    private List<Bundle> bundles;
    
    /**
     * Set only by parseAppData and reset by clearDocument; when it is non-null, loadDocument
     * returns it instead of reparsing.
     */
    private Document doc;
    
    /**
     * slides and pageCache are created here, so getSlides and getPage work before any setter runs.
     */
    public CapsuleApplication() {
        super();

        slides = new ArrayList<BeaconEntry>();
        pageCache = new HashMap<String, LazyMaps>();
    }
   
    /**
     * Any parsed result is cached, including an empty map from a failed parse, and stays until
     * clearPageCache is called.
     */
    public LazyMaps getPage(String pageId) {
        LazyMaps ldpData = pageCache.get(pageId);
        if (ldpData == null) {
            ldpData = loadPageData(pageId);
            pageCache.put(pageId, ldpData);
        }

        return ldpData;
    }
    
    public void initPush() {
        AppUtils.logVerbose("BaseApplication geoPush");
        
        SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, MODE_PRIVATE);
        // A missing preference counts as enabled, so a fresh install registers for push.
        boolean isPushEnable = prefs.getBoolean("IS_PUSH_ENABLE", true);
        
        if (isPushEnable) {
            registerPush();
        } else {
            AppUtils.logVerbose("push unregister");
        }
    }

    /**
     * Nulls are stored as "", both in the in-memory object and in the preferences that
     * getDeviceChange later reads back.
     */
    public void saveDeviceChange(String devicePass, String deviceCode) {
        if(deviceChange == null){
            deviceChange = new DeviceChange();
        }

        if(devicePass == null) {
            devicePass = "";
        }

        if(deviceCode == null) {
            deviceCode = "";
        } 

        deviceChange.setChangePass(devicePass);
        deviceChange.setChangeCode(deviceCode);

        SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("DEVICE_CHANGE_PASS", devicePass);
        edit.putString("DEVICE_CHANGE_CODE", deviceCode);
        edit.commit();
    }

    public void putAcList(String link, List<ACListItem> list) {
        if(acListMap == null){
            acListMap = new HashMap<String, List<ACListItem>>();
        }

        // Any previous list for the same link is replaced.
        if(acListMap.containsKey(link)){
            acListMap.remove(link);
        }

        acListMap.put(link, list);
    }

    public void putGroupFolder (String pageId, GroupFolder folder) {
        if ( groupFolderMap == null ) {
            groupFolderMap = new HashMap<String, GroupFolder>();
        }
        
        groupFolderMap.put(pageId, folder);
    }
    
    public void putShopCategoryList(String pageId, ShopCategoryList list) {
        if ( shopCategoryMap == null) {
            shopCategoryMap = new HashMap<String, ShopCategoryList>();
        }
        
        shopCategoryMap.put(pageId, list);
    }
    
    public void putShopList(String pageId, ShopList list) {
        if ( shopListMap == null) {
            shopListMap = new HashMap<String, ShopList>();
        }
        
        shopListMap.put(pageId, list);
    }
    
    public void setSlides(List<BeaconEntry> slides){
        this.slides = slides;
    }

    public void setShopCategoryMap(Map<String, ShopCategoryList> map) {
        this.shopCategoryMap = map;
    }
    
    public void setLaunchList(LaunchList launchList) {
        this.launchList = launchList; 
    }
    
    public void setPointCardList(PointCardList pointCardList) {
        this.pointCardList = pointCardList;
    }
    
    public void setShopCategoryList(ShopCategoryList shopCategoryList) {
        this.currentShopCategoryList = shopCategoryList;
    }

    
    public void setShopList(ShopList shopList) {
        this.currentShopList = shopList;
    }
    
    public void setPushSettings(ContentInfo pushSettings) {
        this.pushSettings = pushSettings;
    }

    /**
     * Finds the page element with the given id and, for each content element under it, stores each
     * element child under joinParams(contentId, tagName). Tags containing "_list" go to the nested
     * values via AppUtils.parseChildTexts; all others go to the values as their text content. For
     * example, child bg_color of content "101" is stored under joinParams("101", "bg_color"). Any
     * exception, including the one thrown when no page matches and page is null, is logged and the
     * map filled so far is returned.
     */
    public LazyMaps loadPageData(String pageId) {
        AppUtils.logVerbose("getPageData");
        
        LazyMaps pageData = new LazyMaps();
        
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        
        try {
            String currentExpression = "/app/page[@id='" + pageId + "']";
            XPathExpression currentExpr = xpath.compile(currentExpression);
            Element page = (Element)currentExpr.evaluate(loadDocument(), XPathConstants.NODE);
            // getElementsByTagName searches all descendants of the page, not only its direct
            // children.
            NodeList contents = page.getElementsByTagName("content");
            
            if (contents == null || contents.getLength() == 0) {
                return pageData;
            }
            
            for (int i = 0; i < contents.getLength(); i++) {
                Element content = (Element) contents.item(i);
                String contentId = content.getAttribute("id");
                NodeList childs = content.getChildNodes();
                int childCount = childs.getLength();
                
                for (int j = 0; j < childCount; j++) {
                    Node node = childs.item(j);
                    // Text and whitespace nodes between elements are skipped.
                    if(node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        String tagName = child.getNodeName();
                        if (tagName.contains("_list")) {
                            pageData.getNestedValues().put(AppUtils.joinParams(contentId, tagName), AppUtils.parseChildTexts(child));
                        } else {
                            pageData.getValues().put(AppUtils.joinParams(contentId, tagName), child.getTextContent());
                        }
                    }
                }
            }

        } catch (Exception e) {
        	CrashHandler.getInstance().logException(e);
        }
        
        return pageData;
    }
    
    /**
     * Does nothing unless the application key, client key and sender id are all non-null and
     * non-empty. Registration runs in the background, and the callback saves the installation on
     * success.
     */
    public void registerPush(){
        if (pushSettings.getNcmbApplicationKey() != null &&
                pushSettings.getNcmbClientKey() != null &&
                pushSettings.getSenderId() != null &&
                !pushSettings.getNcmbApplicationKey().equals("") &&
                !pushSettings.getNcmbClientKey().equals("") &&
                !pushSettings.getSenderId().equals("")) {
            
                // The NCMB keys are the two NCMB.initialize arguments. The sender id is
                // passed to the registration call.
                NCMB.initialize(getApplicationContext(), pushSettings.getNcmbApplicationKey(), pushSettings.getNcmbClientKey());
                final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
                installation.getRegistrationIdInBackground(pushSettings.getSenderId(), new RegistrationCallback() {
                    
                    @Override
                    public void done(NCMBException e) {

                        // A null exception means the registration id was obtained; success is
                        // still logged through logError.
                        if (e == null) {
                            // get success
                            AppUtils.logError("registPush : ok");
                            // save RegistrationId
                            try {
                                installation.save();
                            } catch (NCMBException e1) {
                                CrashHandler.getInstance().logException(e1);
                            }
                        } else {
                            // get error
                            AppUtils.logError("registPush : error" + e);
                        }
                    }
                });

                // The default push callback is set right after registration starts, without
                // waiting for the callback, to the class resolved by the name SplashActivity.
                Class<?> cls = (Class<?>) AppUtils.loadClassByName(this, "SplashActivity");

                NCMBPush.setDefaultPushCallback(this, cls);
        }
    }

    public void putSecondAcList(String link, List<ACListItem> list) {
        if(secondAcListMap == null){
            secondAcListMap = new HashMap<String, List<ACListItem>>();
        }

        if(secondAcListMap.containsKey(link)){
            secondAcListMap.remove(link);
        }

        secondAcListMap.put(link, list);
    }

    public void setGeoPushItems(List<GeoPushItem> geoPushItems) {
        this.geoPushItems = geoPushItems;
    }
    
    public void setShopListMap(Map<String, ShopList> map) {
        this.shopListMap = map;
    }

    public GroupFolder getGroupFolder(String pageId) {
        if(groupFolderMap == null){
            return null;
        }

        return groupFolderMap.get(pageId);
    }

    /**
     * Related to XML
     */
    public Document loadDocument() {
        
        // Returns the document cached by parseAppData; otherwise it opens design.xml and parses it
        // again on every call, without storing the result in doc.
        if(doc != null){
            AppUtils.logVerbose("doc != null");
            return doc;
        } 
        
        AppUtils.logVerbose("doc == null");
        
        FileInputStream is = null;
        
        try {
            is = openFileInput("design.xml");
        } catch (FileNotFoundException e) {
        	CrashHandler.getInstance().logException(e);
        }
        
        // A missing file gives null: loadPageData and getImageUrls then fail inside their try
        // blocks, and parseAppData returns early.
        if(is == null){
            return null;
        }
        
        Document root = null;
        
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities and DTDs resolve to nothing
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // A parse failure is logged and null is returned; the stream is closed in the finally
            // block whether or not parsing succeeds.
            root = builder.parse(is);
        } catch (Exception e) {
            CrashHandler.getInstance().logException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CrashHandler.getInstance().logException(e);
            }
        }

        return root;
    }

    public void putThirdAcList(String link, List<ACListItem> list) {
        if(thirdAcListMap == null){
            thirdAcListMap = new HashMap<String, List<ACListItem>>();
        }

        if(thirdAcListMap.containsKey(link)){
            thirdAcListMap.remove(link);
        }

        thirdAcListMap.put(link, list);
    }

    public void setBundles(List<Bundle> bundles){
        this.bundles = bundles;
    }

    public void setGroupFolderMap(Map<String, GroupFolder> groupFolderMap) {
        this.groupFolderMap = groupFolderMap;
    }
    
    public ShopCategoryList getShopCategoryList(String pageId) {
        if (shopCategoryMap == null) {
            return null;
        }
        return shopCategoryMap.get(pageId);
    }
    
    //from xml
    public void clearDocument() {
        // The next loadDocument or parseAppData call reads the file again; page maps already in
        // pageCache are kept.
        doc = null;
    }
    
    public ShopList getShopList(String pageId) {
        if (shopListMap == null) {
            return null;
        }
        return shopListMap.get(pageId);
    }

    public void clearPageCache() {
        pageCache.clear();
    }
 
    public List<ACListItem> getAcList(String link) {
        return acListMap == null ? null : acListMap.get(link);
    }

    /**
     * Reads only the first element of each tag. With appstatus "1" or no appstatus, APP_ID and
     * VERSION are written (as "" when their tags are missing) and MESSAGE is "". With any other
     * status, APP_ID and VERSION are left as they were and MESSAGE gets the message text if
     * present. If the file cannot be loaded, nothing is written.
     */
    public void parseAppData() {
        AppUtils.logVerbose("parseAppData");
        
        SharedPreferences.Editor editor = getSharedPreferences(PrefsKeys.PREFS_NAME, MODE_PRIVATE).edit();
        
        String appId = "", version = "", appStatus = "", message = "";
        
        // Stores the parsed document in doc, so later loadDocument calls and page parsing reuse
        // it.
        doc = loadDocument();
        
        if (doc == null) {
            return;
        }
        
        boolean hasStatus = doc.getElementsByTagName("appstatus").item(0) != null;
        if (hasStatus) {
            appStatus = doc.getElementsByTagName("appstatus").item(0).getTextContent();
        }
        
        // A missing status is treated like status "1"
        if (!hasStatus || appStatus.equals("1")) {
            if (doc.getElementsByTagName("app_id").item(0) != null) {
                appId = doc.getElementsByTagName("app_id").item(0).getTextContent();
            }
            
            if (doc.getElementsByTagName("android_version").item(0) != null) {
                version = doc.getElementsByTagName("android_version").item(0).getTextContent();
            }
            
            editor.putString("APP_ID", appId);
            editor.putString("VERSION", version);
        } else if (doc.getElementsByTagName("message").item(0) != null) {
            message = doc.getElementsByTagName("message").item(0).getTextContent();
        }
        
        // With no appstatus tag, APP_STATUS is stored as "".
        editor.putString("APP_STATUS", appStatus);
        editor.putString("MESSAGE", message);
        editor.commit();
    }
    
    /**
     * Collects, in document order, the full text content of every element that has a direct text
     * node containing ".png" or ".jpg"; on any exception the list gathered so far is returned.
     */
    public List<String> getImageUrls() {
        AppUtils.logVerbose("getPageData");
        
        List<String> imageUrls = new ArrayList<String>();
        
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        
        try {
            String currentExpression = "//*[text()[contains(.,\'.png\') or contains(.,\'.jpg\')]]";
            XPathExpression currentExpr = xpath.compile(currentExpression);
            NodeList nodes = (NodeList) currentExpr.evaluate(loadDocument(), XPathConstants.NODESET);
            
            for (int i = 0; i < nodes.getLength(); i++) {
                imageUrls.add(nodes.item(i).getTextContent());
            }
        } catch (Exception e) {
        	CrashHandler.getInstance().logException(e);
        }
        
        return imageUrls;
    }
    
    public void setAppType(String appType) {
        this.appType = appType;
    }

    public List<ACListItem> getSecondAcList(String link) {
        return secondAcListMap == null ? null : secondAcListMap.get(link);
    }

    public ContentInfo getPushSettings() {
        return pushSettings;
    }

    public List<BeaconEntry> getSlides() {
        return slides;
    }

    public List<ACListItem> getThirdAcList(String link) {
        return thirdAcListMap == null ? null : thirdAcListMap.get(link);
    }

    public ShopCategoryList getCurrentShopCategoryList() {
        return currentShopCategoryList;
    }

    public ShopList getCurrentShopList() {
        return currentShopList;
    }
    
    /**
     * Clears the shop list map and the current shop list only; the category map and the current
     * category list are kept.
     */
    public void clearShopCache() {
        shopListMap = null;
        currentShopList = null;
    }

    public PointCardList getPointCardList() {
        return pointCardList;
    }

    public List<GeoPushItem> getGeoPushItems() {
        return geoPushItems;
    }

    /**
     * Defaults to ServiceType.TYPE1's code as a string and keeps that value for later calls.
     */
    public String getAppType() {
        if (appType == null) {
            appType = String.valueOf(ServiceType.TYPE1.getCode());
        }
        
        return appType;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // The app's settings come first: CrashHandler.init and every request read the app id.
        ContentInfo settings = new ContentInfo();
        settings.setAppId(AppConfig.APP_ID);
        settings.setSubtitle(AppConfig.APP_NAME);
        settings.setLinkUrl(AppConfig.NCMB_APPLICATION_KEY);
        settings.setText(AppConfig.NCMB_CLIENT_KEY);
        settings.setImageUrl(AppConfig.SENDER_ID);
        settings.setCode(AppConfig.MAP_KEY);
        settings.setNote(AppConfig.STORE_ID);
        // This object is what BaseActivity.getAppData caches and what registerPush checks.
        setPushSettings(settings);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * The clear methods empty an existing map but leave it allocated, so getters then return null
     * for every link rather than failing.
     */
    public void clearAcList() {
        if (acListMap != null) {
            acListMap.clear();
        }
    }

    public void clearSecondAcList() {
        if (secondAcListMap != null) {
            secondAcListMap.clear();
        }
    }

    public void clearThirdAcList() {
        if (thirdAcListMap != null) {
            thirdAcListMap.clear();
        }
    }

    public List<Bundle> getBundles() {
        return bundles;
    }

    public LaunchList getLaunchList(){
        return launchList;
    }

    /**
     * Always overwrites the in-memory values with the stored preferences, using "" for keys never
     * saved.
     */
    public DeviceChange getDeviceChange() {
        if(deviceChange == null){
            deviceChange = new DeviceChange();
        }
        
        SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, MODE_PRIVATE);
        String devicePass = prefs.getString("DEVICE_CHANGE_PASS", "");
        String deviceCode = prefs.getString("DEVICE_CHANGE_CODE", "");

        deviceChange.setChangePass(devicePass);
        deviceChange.setChangeCode(deviceCode);

        return deviceChange;
    }

}
