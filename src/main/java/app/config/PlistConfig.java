/*
 * Parses a property-list stream into the app's configuration: version, localized app and block
 * texts, the root tab tree and the info group. The private constructor reads in a fixed order, so
 * the media language is settled before any localized text is read, and the root tab and infos
 * exist before their ids are collected. Children receive linkOwner to reach this config. Any
 * PlistException raised while reading gets the location of the offending node before it
 * propagates.
 */
package app.config;

import android.annotation.SuppressLint;

import app.access.AppSettings;
import app.access.Logger;
import app.info.base.TitledItem;
import app.info.chapters.ChapterTab;
import app.info.chapters.ChaptersRoot;
import app.info.chapters.ChaptersRootHome;
import app.info.chapters.base.PageBase;
import app.info.group.InfoGroup;
import app.media.cache.RenderContext;
import app.plist.PListArray;
import app.plist.PListDict;
import app.plist.PListException;
import app.plist.PListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PlistConfig extends BaseTab {

	private final ConfigNode.OwnerRef linkOwner;
	private final String name;
	private final String version;
	private final Map<String, String> appNames;
	private InfoGroup infos;
	private PageBase rootTab;
	private Map<String, String> blocks;
	private Map<String, TitledItem> blockMap;
	
	private PlistConfig(PListDict root) throws PlistException {
		try {
			if(root == null)
				PlistException.fail("Structure invalid (no dict).", null);
			// Created before any child is built, because children are constructed with this
			// reference.
			linkOwner = new ConfigNode.OwnerRef(this);			
			// Runs first because it may switch the media language that readBlocks, readAppNames
			// and getLocalizedText read below.
			checkLanguages(root);
			
			version = getStringValue(root, "version", "0.0");
			
			PListDict system = getDictionaryOrFail(root, 
					"system", "No 'system' dict present.");
			
			readBlocks(system);
			
			PListDict homeDict = getDictionaryOrNull(system, 
					"home", "No 'home' dict present.", true);			
			readRoot(root, homeDict);
			readInfos(root);
			
			// Must follow readRoot and readInfos, which set the rootTab and infos it reads.
			buildBlockMap();
			
			PListDict app = getDictionaryOrFail(system, 
					"app", "No 'system/app' dict present.");						
			appNames = readAppNames(app);
			name = getLocalizedText(app, "name", 
					null, Logger.getMediaLanguage());	
		
		} catch (PlistException e) {
			// Fills in the path from root to the exception's target node, so describePath can
			// report where parsing failed.
			e.locate(root);
			throw e;
		}
	}

	private void checkLanguages(PListDict root) throws PlistException {
		PListDict system = getDictionaryOrFail(root, 
				"system", "No 'system' dict present.");
		PListDict app = getDictionaryOrFail(system, 
				"app", "No 'system/app' dict present.");
		PListDict names = getDictionary(app, "name");
		if(names == null) return;
		List<String> supported = readLanguages(names);
		String lang = Logger.getMediaLanguage();
		// Keys of system/app/name are the languages the config provides. When the current language
		// is absent, 'en' is preferred, else the first key; readLanguages fails on an empty dict,
		// so that first key exists.
		if(!supported.contains(lang)) {
			String fallback = "en";
			if(!supported.contains(fallback)) fallback = supported.get(0);
			if(!lang.equals(fallback)) {
				AppSettings.setMediaLanguage(fallback);
				Logger.detectLanguage();
			}
		}
	}

	public static PlistConfig parse(InputStream configFile) throws PlistException {
		PListDict root = readPlist(configFile);
		return new PlistConfig(root);
	}

	private static PListDict readPlist(InputStream configFile) throws PlistException {
		try {
			return PListParser.parse(configFile);
		} catch (PListException e) {
			Logger.logStackTrace(e);
			// The parser's exception is logged and replaced by one with no target, so locate finds
			// no path for it.
			PlistException.fail("the file does not contain a valid property list", null);
			return null; // Java validation only
		}		
	}
	
	private List<String> readLanguages(PListDict parent) throws PlistException {
		Set<String> keys = parent.getKeys();
		if(keys.size() == 0) 
			PlistException.fail("Structure invalid (no language list).", parent);			
		return new ArrayList<String>(keys);
	}

	public static String readVersion(InputStream configFile) throws PlistException {
		PListDict root = readPlist(configFile);
		if(root == null) return null;
				
		// Parses the whole list but reads only the top-level 'version' string, without building
		// the config.
		return getString(root, "version");
	}
	
	private void readBlocks(PListDict system) throws PlistException {
		PListDict blocks = getDictionaryOrNull(system, 
				"blocks", "No 'blocks' dict present.", true);   		
		// Missing blocks give an empty map, so getBlockText returns its fallback rather than
		// failing.
		this.blocks = (blocks == null) ? Collections.<String, String> emptyMap() : 
			getStringMap(blocks, Logger.getMediaLanguage()); 		
	}	
	
	private void readInfos(PListDict root) throws PlistException {
		PListDict info = getDictionaryOrFail(
				root, "infos", "No 'infos' dict present.");		
		infos = new InfoGroup(info, linkOwner, null);
	}	

	private void readRoot(PListDict all, PListDict homeDict) throws PlistException {
		PListDict root = getDictionary(all, "root");
		
		// Without a 'root' dict the top-level 'tabs' array is used; otherwise root/default must
		// exist and becomes the only root tab.
		if(root == null) {	
			PListArray rootTabsArr = getArrayOrNull(
					all, "tabs", "No tabs present.");		
			int count = rootTabsArr.size();
			if(count == 0)
				PlistException.fail("No tabs found (zero).", rootTabsArr);
			
			List<PageBase> tabs = new ArrayList<PageBase>();
			for(int i=0; i < count; i++) {
				PListDict tabDict = getDictionaryAt(rootTabsArr, 
						i, "Tab data invalid: " + i);
				PageBase tab = new ChaptersRoot(
						tabDict, linkOwner, null);
				
				// Offline-capable tabs are dropped, and only the rest become root tabs.
				if(!tab.isOfflineCapable())
					tabs.add(tab);
			}
			
			if(homeDict != null) {
				boolean disabled = getBooleanValue(homeDict, 
						"disabled", false, true);
				
				if(!disabled) {
					ChaptersRootHome home = 
						new ChaptersRootHome(homeDict, linkOwner, null);
					
					// An enabled home that is extra goes first. For three tabs with one
					// offline-capable, plus such a home, tabs ends as [home, tab0, tab2] and is
					// wrapped in a ChapterTab; a single survivor is used directly.
					if(home.isExtra()) tabs.add(0, home);
				}
			}
			
			PageBase rootPage;
			if(tabs.size() > 1) {
				rootPage = new ChapterTab(tabs, linkOwner);			
			} else if(tabs.size() == 0) {
				PlistException.fail("No valid tab found (empty).", rootTabsArr);
				return; // Java validation only								
			} else {
				rootPage = tabs.get(0);
			}
			rootTab = rootPage;
			
		} else {
			PListDict defaultDict = getDictionaryOrFail(root, "default", "No root dict for default.");			
			PageBase defaultRoot = new ChaptersRoot(defaultDict, linkOwner, null);
			
			// Unlike the tabs branch, an offline-capable default is an error here rather than
			// being skipped.
			if(defaultRoot.isOfflineCapable())
				PlistException.fail("No valid default root found (empty).", defaultDict);
			rootTab = defaultRoot;
		}		
	}	

	@SuppressLint("DefaultLocale")
	private Map<String, String> readAppNames(PListDict app) throws PlistException {
		// A TreeMap keeps the names ordered by language code. Languages the app doesn't support
		// are left out, and a locale with an empty display name shows its code upper-cased.
		Map<String, String> result = new java.util.TreeMap<String, String>();
		PListDict definitions = getDictionary(app, "name");
		if(definitions != null) {
			for(String lang : readLanguages(definitions)) {
				if(!Logger.isLanguageSupported(lang)) {
					Logger.logDebug("removed language not supported by app: " + lang);
					continue;
				}
				String name = new Locale(lang).getDisplayLanguage();
				if(name.length() == 0) name = lang.toUpperCase();
				result.put(lang, name);
			}
		}
		return Collections.unmodifiableMap(result);
	}

	private void buildBlockMap() {
		if(blockMap == null) {
			blockMap = new HashMap<String, TitledItem>();
		}
		// Cleared and refilled from the root tab first, then the infos; getBlock looks links up in
		// this map.
		blockMap.clear();
		rootTab.collectIds(blockMap);
		infos.collectIds(blockMap);		
	}

	@Override
	public void attach(RenderContext context) {
		super.attach(context);
		rootTab.attach(context);
		infos.attach(context);
	}

	@Override
	protected List<List<? extends BaseTab>> getChildren() {
		List<List<? extends BaseTab>> all = new ArrayList<List<? extends BaseTab>>();
		// Only rootTab is listed, so the infos group is not reachable through findByPath or
		// getPath, and the root tab always has position 1.
		List<BaseTab> my = new ArrayList<BaseTab>();
		my.add(rootTab);
		all.add(my);
		return all;
	}

	public InfoGroup getInfos() {
		return infos;
	}

	public Map<String, String> getAppNames() {
		return appNames;
	}

	public String getBlockText(String key, String fallback) {
		if(blocks == null) return fallback;		
		String result = blocks.get(key);
		return (result == null) ? fallback : result;
	}

	public String getName() {
		return name;
	}

	public PageBase getRootTab() {
		return rootTab;
	}

	public TitledItem getBlock(String link) {
		return blockMap.get(link);
	}

	public String getVersion() {
		return version;
	}
	
}
