package app.config;

import app.access.Logger;
import app.info.base.BaseItem;
import app.plist.PListArray;
import app.plist.PListDict;
import app.plist.PListNode;
import app.plist.PListString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class implementing utility methods for parsing Dictionaries of custom pListDict structures.
 */
public class DictHelper
{
	/**
	 * Returns the String value for the specified key in the provided pListDict.
	 *
	 * @param pListDict pListDict to access
	 * @param key key to use
	 * @return returns the trimmed String value; fails if the entry is missing or not a String
	 */
	protected static String getString(PListDict pListDict, String key)
	{
		return getStringInternal(pListDict, key, null, false);// no default value
	}

	/**
	 * Returns the String value for the specified key in the provided pListDict.
	 *
	 * @param pListDict pListDict to access
	 * @param key key to use
	 * @param nullAllowed true if null is returned when no value exists; false to fail instead
	 * @return returns the String value for the specified key if it exists; null otherwise
	 */
	protected static String getOptionalString(PListDict pListDict, String key, boolean nullAllowed)
	{
		return getStringInternal(pListDict, key, null, nullAllowed);// no default value
	}

	/**
	 * Optional lookup: a missing key yields defaultValue, which may be null, and never fails. A
	 * present entry that is not a string still fails.
	 */
	protected static String getStringValue(PListDict pListDict, String key, String defaultValue)
	{
		return getStringInternal(pListDict, key, defaultValue, true);
	}

	/**
	 * Returns the String value for the specified key in the provided pListDict, or the provided defaultValue if the entry
	 * does not exist. Fails if the entry is not a String type.
	 *
	 * @param pListDict pListDict to access
	 * @param key key to use
	 * @param defaultValue defaultValue to provide if value is not set
	 * @param nullAllowed true if a missing entry without default returns null; false to fail instead
	 * @return returns the trimmed String value at the specified key if it exists; returns defaultValue parameter
	 *         if the key is missing
	 */
	private static String getStringInternal(PListDict pListDict, String key, String defaultValue, boolean nullAllowed)
	{
		// The missing-key check comes before the type check. A default or null is returned only
		// for an absent key, never for a key holding the wrong type.
		PListNode node = pListDict.get(key);
		if (node == null)
		{
			// A non-null default always wins over nullAllowed. The failure happens only when there
			// is neither a default nor permission to return null.
			if (defaultValue == null && !nullAllowed)
				PlistException.fail("Missing required value for key '" + key + "'.", pListDict);
			return defaultValue;
		}
		else
		{
			// This uses instanceof, unlike the exact-class checks in getEntryChecked, so
			// subclasses of PListString are accepted.
			if (!(node instanceof PListString))
			{
				PlistException.fail("Object for key '" + key + "' is not a string.", pListDict);
				return null;
			}
			else
			{
				String string = ((PListString)node).getValue();
				// Surrounding whitespace is removed, so "  de \n" becomes "de". A whitespace-only
				// value becomes the empty string rather than null or the default.
				if (string != null)
					return string.trim();
				else
					return string;
			}
		}
	}

	/**
	 * Same as the resolution lookup with lenient false, so missing or mistyped resolution entries
	 * fail.
	 */
	protected static String getLocalizedString(PListDict pListDict, String key, String defaultValue, String currentResolution, String languageKey)
	{
		return getLocalizedStringWithResolution(pListDict, key, defaultValue, currentResolution, languageKey, false);
	}

	/**
	 * Returns the String value keyed for the current language and resolution. If no value is found for the requested
	 * resolution, an alternative resolution is used, preferring high resolution (when enabled) over low.
	 *
	 * @param pListDict pListDict to evaluate
	 * @param key key to use for retrieving nested resolution pListDict
	 * @param defaultValue default if no value set
	 * @param currentResolution resolution to access within nested object
	 * @param languageKey language to return
	 * @param lenient true to return the default instead of failing when the resolution entry is missing or invalid
	 * @return String value at specified key for current resolution in the specified language
	 */
	protected static String getLocalizedStringWithResolution(PListDict pListDict, String key, String defaultValue, String currentResolution,
															 String languageKey, boolean lenient)
	{
		// A present entry at key that is not a dictionary fails here, even in lenient mode. An
		// absent or empty one returns the default.
		PListDict resolutionPListDict = getDictionary(pListDict, key);
		if (resolutionPListDict == null || resolutionPListDict.size() == 0)
			return defaultValue;// no pListDict specified, return default

		// Switches to "low_res" as soon as the requested resolution lacks a non-empty string for
		// this language, even if "low_res" has no such string either.
		if (!hasNonEmptyString(resolutionPListDict, currentResolution, languageKey))
			currentResolution = "low_res";

		// A missing entry is always allowed here. Lenient only relaxes the type check, so a
		// resolution entry of the wrong type yields null instead of failing.
		PListDict valueMap = getDictionaryInternal(resolutionPListDict, currentResolution, null,
												   true, !lenient);	// value map for current resolution
		if (valueMap == null && lenient)
		{
			return defaultValue;				// no nested value defined
		}
		else if (valueMap == null && Logger.isDisabled() && !currentResolution.equals("high_res"))
		{
			// fall back to the high resolution if available
			valueMap = getDictionaryOrNull(resolutionPListDict, "high_res", null, true);
		}

		// As a last resort "low_res" is required. If it is absent, the lookup fails with a message
		// naming the outer key.
		if (valueMap == null)
			valueMap = getDictionaryOrFail(resolutionPListDict,
										   "low_res",
										   "No usable resolution found for key '" + key + "'.");

		String value = getStringValue(valueMap, languageKey, null);	// null if not defined for the language

		// Languages are tried in this order: languageKey, then "en", then defaultValue. An empty
		// string stored for the language is not null, so it is returned without any fallback.
		if ((value == null && languageKey != null))
		{
			if (languageKey.equals("en"))
				value = defaultValue;
			else
				value = getStringValue(valueMap, "en", defaultValue); // fall back to English
		}

		return value;
	}

	/**
	 * Returns the String text keyed for the specified language
	 *
	 * @param pListDict pListDict to evaluate
	 * @param key key to use for retrieving nested localization pListDict
	 * @param defaultValue default if no value set
	 * @param languageKey language to return
	 * @return String value at specified key in the specified language
	 */
	protected static String getLocalizedText(PListDict pListDict, String key, String defaultValue, String languageKey)
	{
		// Same language fallback as the resolution variant, without the resolution level. An entry
		// at key that is not a dictionary fails.
		PListDict localizationMap = getDictionary(pListDict, key);
		if (localizationMap == null)
			return defaultValue;				// no nested value defined

		String value = getStringValue(localizationMap, languageKey, null);	// null if not defined for the language
		if ((value == null && languageKey != null))
		{
			if (languageKey.equals("en"))
				value = defaultValue;
			else
				value = getStringValue(localizationMap, "en", defaultValue); // fall back to English
		}

		return value;
	}

	/**
	 * From a nested resolution-based pListDict, return the value for the specified resolution. If the value is not defined
	 * and the high resolution fallback is enabled, the high resolution is used; otherwise the low resolution.
	 *
	 * @param pListDict pListDict to evaluate
	 * @param key key to use in retrieving the nested resolution-based pListDict
	 * @param defaultValue default if no value set or resolution not supported
	 * @param currentResolution resolution to access
	 * @return String value of nested pListDict item at specified key for the specified resolution
	 */
	protected static String getResolutionString(PListDict pListDict, String key, String defaultValue, String currentResolution)
	{
		// Strict lookup: an entry at key that is not a dictionary fails instead of returning the
		// default.
		PListDict localizationMap = getDictionary(pListDict, key);
		if (localizationMap == null)
			return defaultValue;				// no nested value defined

		// Unlike the language lookups, an empty string here counts as missing and triggers the
		// fallbacks below.
		String value = getStringValue(localizationMap, currentResolution, null);

		// Passing defaultValue means a missing "high_res" yields the default. If that default is
		// non-empty, the "low_res" step below is skipped. Example: the requested value is empty,
		// "high_res" is absent and the default is "x.png", so the result is "x.png" even when
		// "low_res" exists.
		if ((value == null || value.length() == 0) && Logger.isDisabled() && !currentResolution.equals("high_res"))
			value = getStringValue(localizationMap, "high_res", defaultValue);

		// At this point value holds the requested resolution, the "high_res" value or the default.
		// "low_res" is consulted only while it is still null or empty.
		if ((value == null || value.length() == 0) && !currentResolution.equals("low_res"))
			value = getStringValue(localizationMap, "low_res", defaultValue);

		return value;
	}

	/** Returns a Flat Map collected for all nodes with the specified key. */
	protected static Map<String, String> getStringMap(PListDict pListDict, String key)
	{
		// A null dictionary yields null rather than an empty map.
		if (pListDict == null)
			return null;

		Map<String, String> map = new HashMap<>();
		collectStrings(map, pListDict, key, "");
		// Callers get a read-only view. The collected values are not trimmed, unlike getString.
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Recursively collects, for every nested pListDict, the String stored at the specified key, keyed by the
	 * slash-separated path of the nested pListDict. Entries whose names have two characters are skipped; nested
	 * dictionaries without a String at the key are searched further.
	 *
	 * @param flatMap map to populate with keyed descendants
	 * @param pListDict the pListDict to collect descendants for
	 * @param key the key whose String values are collected
	 * @param pathName the path of the current entry
	 */
	private static void collectStrings(Map<String, String> flatMap, PListDict pListDict, final String key, String pathName)
	{
		// Only nested dictionaries are searched. The key in the dictionary passed to getStringMap
		// itself is never collected.
		Set<Map.Entry<String, PListNode>> entrySet = pListDict.getValues().entrySet();
		String separator = "";
		// There is no leading slash at the top level, so paths read "a/b" rather than "/a/b".
		if (pathName.length() > 0)
			separator = "/";
		for (Map.Entry<String, PListNode> entry : entrySet)
		{
			String name = entry.getKey();
			// Entries with two-character names are skipped at every depth, together with
			// everything nested below them.
			if (name.length() == 2)
				continue;
			PListNode node = entry.getValue();
			if (node instanceof PListDict)
			{
				String nestedPathName = pathName + separator + name;
				PListDict sectionMap = (PListDict)node;
				// for the current pListDict, get at the named value, either returning its value, or else list all its named values
				PListNode stringNode = sectionMap.get(key);
				// A string at key ends the descent for this branch. Example: {"a": {"b": {key:
				// "x"}, "c": {key: "y"}}} gives "a/b" -> "x" and "a/c" -> "y", while "a" itself
				// gets no entry. Values that are neither strings nor dictionaries are ignored.
				if (stringNode instanceof PListString)
					flatMap.put(nestedPathName, ((PListString)stringNode).getValue());
				else
					collectStrings(flatMap, sectionMap, key, nestedPathName);
			}
		}
	}

	/**
	 * Checks if a value exists for the preferred resolution. If not, checks the value existing for the low resolution.
	 *
	 * @param rootMap root map
	 * @param key key to target nested resolution pListDict
	 * @param currentResolution resolution to look up in the nested pListDict
	 * @param languageKey language for which to retrieve value
	 * @return true if value exists in requested or alternative resolution.
	 */
	protected static boolean hasValueWithFallback(PListDict rootMap, final String key, String currentResolution,
												  String languageKey)
	{
		// Only the requested resolution and then "low_res" are checked. The "high_res" fallback
		// used by the getters is not considered, and an entry that is not a dictionary returns
		// false instead of failing.
		PListNode node = rootMap.get(key);
		if (node instanceof PListDict)
		{
			PListDict resolutionPListDict = (PListDict)node;
			boolean exists = hasNonEmptyString(resolutionPListDict, currentResolution, languageKey);
			if (!exists)
				exists = hasNonEmptyString(resolutionPListDict, "low_res", languageKey);

			return exists;
		}
		else
			return false;

	}

	/**
	 * Returns true if the nested pListDict at the key holds a non-empty String for the language key.
	 */
	protected static boolean hasNonEmptyString(PListDict pListDict, final String key, String languageKey)
	{
		// An empty string counts as absent, but the value is not trimmed, so " " counts as
		// present. A wrong type at either level returns false rather than failing.
		PListNode node = pListDict.get(key);
		if (node instanceof PListDict)
		{
			node = ((PListDict)node).get(languageKey);
			if (node instanceof PListString)
			{
				String value = ((PListString)node).getValue();
				if (value != null && value.length() > 0)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Returns the corresponding list of items for the specified key. If there is no entry with the specified key, an
	 * empty list is returned.
	 *
	 * @param pListDict PListDict to evaluate
	 * @param key key accessing array of dictionaries
	 * @param selector Selector configured with appropriate logic to create list of Model instances
	 * @param parent parent item
	 * @return corresponding list of items for the specified key
	 */
	protected static <Model extends BaseItem> List<Model> getModelList(PListDict pListDict, String key, Selector<Model> selector,
																	   ConfigNode.OwnerRef ownerRef, BaseItem parent)
	{
		// An absent key gives an immutable empty list. A present entry that is not an array fails.
		PListArray entries = getArray(pListDict, key);
		if (entries == null)
			return Collections.emptyList();

		return buildModelList(selector, entries, ownerRef, parent);
	}

	/**
	 * Returns the corresponding PListArray for the specified key, or null if there is no entry with the specified key.
	 * Fails if the entry is not a PListArray.
	 *
	 * @param pListDict dictionary to evaluate
	 * @param key key with which the array is accessed
	 * @return corresponding PListArray for the specified key.
	 */
	protected static PListArray getArray(PListDict pListDict, String key)
	{
		return getArrayOrNull(pListDict, key, null);
	}

	/**
	 * Returns the corresponding PListArray for the specified key, or null if there is no entry with the specified key.
	 * Fails if the entry is not a PListArray.
	 *
	 * @param pListDict the PListDict to access
	 * @param key the key in the pListDict with which the PListArray is stored
	 * @param errorMessage error message for a missing entry
	 * @return the PListArray at the specified key
	 */
	protected static PListArray getArrayOrNull(PListDict pListDict, String key, String errorMessage)
	{
		// errorMessage would only be used for a required entry. Since nullAllowed is true here, a
		// missing entry just yields null.
		return (PListArray)getEntry(pListDict, key, errorMessage, PListArray.class, true);
	}

	/**
	 * Builds the list of specified model types from the provided PListArray using the provided Selector.
	 *
	 * @param selector Selector matching and creating the items
	 * @param array PListArray to be parsed
	 * @param parent parent of all items created and added to the list
	 * @return an unmodifiable List of items
	 */
	private static <Model extends BaseItem> List<Model> buildModelList(Selector<Model> selector, PListArray array,
																	   ConfigNode.OwnerRef ownerRef, BaseItem parent)
	{
		ArrayList<Model> items = new ArrayList<Model>();
		// Items keep the array order. Dictionaries the selector rejects are dropped silently,
		// while any item that is not a dictionary fails the whole list.
		for (PListNode node : array.getItems())
		{
			if (node instanceof PListDict)
			{
				PListDict nested = (PListDict)node;

				if (selector.matches(nested))
				{
					Model item = selector.select(nested, ownerRef, parent);
					items.add(item);
				}
			}
			else
				PlistException.fail("Array must only contain Dictionary values.", array);
		}
		// The result is read-only; callers that need to modify it must copy it.
		return Collections.unmodifiableList(items);
	}

	/**
	 * Returns the pListDict accessed at the specified index in the PListArray
	 *
	 * @param array PListArray to be accessed
	 * @param index value with which to access the PListDict
	 * @param errorMessage provides an error message to fail with if the entry is missing or not valid
	 * @return PListDict at the specified index; fails if it does not exist or is not a pListDict
	 */
	protected static PListDict getDictionaryAt(PListArray array, int index, String errorMessage)
	{
		// Exact class match: a missing entry, another type or a subclass of PListDict all fail
		// with errorMessage.
		return (PListDict)getEntryOfType(array, index, errorMessage, PListDict.class);
	}

	/**
	 * Returns the PListDict entry for the specified key
	 *
	 * @param pListDict the PListDict in which the key is located
	 * @param key the key with which the PListDict is stored
	 * @return PListDict entry, or null if not found; fails if not a valid PListDict
	 */
	protected static PListDict getDictionary(PListDict pListDict, String key)
	{
		return getDictionaryInternal(pListDict, key, null, true, true); // no error message; optional, strict type check
	}

	/**
	 * Returns the required PListDict entry for the specified key, failing with the error message if it is missing.
	 */
	protected static PListDict getDictionaryOrFail(PListDict pListDict, String key, String errorMessage)
	{
		return getDictionaryOrNull(pListDict, key, errorMessage, false); // required
	}

	/**
	 * Returns the PListDict entry for the specified key
	 *
	 * @param pListDict the PListDict in which the key is located
	 * @param key the key with which the PListDict is stored
	 * @param errorMessage the custom error message to display if item not found
	 * @param nullAllowed true if pListDict to be returned may not exist, false if a value is required
	 * @return PListDict entry; fails if required and not found, or not a valid PListDict
	 */
	protected static PListDict getDictionaryOrNull(PListDict pListDict, String key, String errorMessage, boolean nullAllowed)
	{
		return (PListDict)getEntry(pListDict, key, errorMessage, PListDict.class, nullAllowed);
	}

	/**
	 * Returns the PListDict entry for the specified key
	 *
	 * @param pListDict the PListDict in which the key is located
	 * @param key the key with which the PListDict is stored
	 * @param errorMessage the custom error message to display if item not found
	 * @param nullAllowed true if pListDict to be returned may not exist, false if a value is required
	 * @param strictCheck true if pListDict must match the expected class
	 * @return PListDict entry, or null if not found or (without strict check) not a valid PListDict
	 */
	private static PListDict getDictionaryInternal(PListDict pListDict, String key, String errorMessage, boolean nullAllowed, boolean strictCheck)
	{
		return (PListDict)getEntryChecked(pListDict, key, errorMessage, PListDict.class, nullAllowed, strictCheck);
	}

	/**
	 * Returns the entry of the expected object type, or fails if it doesn't exist or has another type.
	 *
	 * @param array PListArray to evaluate
	 * @param index the index at which the nested entry is stored
	 * @param errorMessage provides an error message to fail with if the entry is missing or its type is not valid
	 * @param expectedClass the class type expected for the entry
	 * @return Nested entry / object of the corresponding index if it's the correct type
	 */
	private static Object getEntryOfType(PListArray array, int index, String errorMessage, Class<?> expectedClass)
	{
		PListNode node = array.getItem(index);
		// getClass().equals rejects subclasses of expectedClass as well as other types.
		if (node != null && node.getClass().equals(expectedClass))
			return node;

		// Catches errors for both null and non-matching node types
		PlistException.fail(errorMessage, array);
		return null;// never returns
	}

	/**
	 * Returns the entry of the expected object type with a strict type check.
	 *
	 * @param dict PListDict to evaluate
	 * @param key the key with which the nested entry is stored
	 * @param errorMessage provides an error message to fail with if a required entry is missing
	 * @param expectedClass the class type expected for the entry
	 * @param nullAllowed true if value accessed with the specified key is optional; false if it must be provided
	 * @return Nested entry / object of the corresponding key if it's the correct type
	 */
	private static Object getEntry(PListDict dict, String key, String errorMessage, Class<?> expectedClass, boolean nullAllowed)
	{
		return getEntryChecked(dict, key, errorMessage, expectedClass, nullAllowed, true);
	}

	/**
	 * Returns the entry of the expected object type, or fails if it is required but doesn't exist
	 *
	 * @param dict PListDict to evaluate
	 * @param key the key with which the nested entry is stored
	 * @param errorMessage provides an error message to fail with if there is no entry with the specified key
	 * @param expectedClass the class type expected for the entry
	 * @param nullAllowed true if value accessed with the specified key is optional; false if it must be provided
	 * @param strictClassCheck true if type of entry must match the type of the expectedClass
	 * @return Nested entry / object of the corresponding key if it's the correct type; null otherwise
	 */
	private static Object getEntryChecked(PListDict dict, String key, String errorMessage, Class<?> expectedClass,
										  boolean nullAllowed, boolean strictClassCheck)
	{
		PListNode node = dict.get(key);

		// If entry required, but null
		if (!nullAllowed && node == null)
		{
			// errorMessage is used only for a missing entry. A wrong type below always gets the
			// generated message.
			PlistException.fail(errorMessage != null ? errorMessage : "No node for key '" + key + "'", dict);
			return null;// never returns
		}
		else // require if exists, must be correct type
		{
			// Exact class comparison, so a subclass counts as a wrong type. Without
			// strictClassCheck, a wrong type returns null just like a missing entry.
			if (node == null || node.getClass().equals(expectedClass))
				return node;
			else if (strictClassCheck)
				// Non-matching node types are always fail
				PlistException.fail("Entry for key '" + key + "' must be of corresponding type for '" + expectedClass.getName() + "'",
									dict);
			return null;// never returns if strict type check
		}
	}

	/**
	 * Returns the boolean value for the specified key in the provided pListDict. If there is no entry, the defaultValue
	 * is returned.
	 *
	 * @param pListDict pListDict to access
	 * @param key key to use
	 * @param defaultValue defaultValue with which to return
	 * @return returns true if the value is "true" or "1"; the defaultValue parameter if no entry exists
	 */
	protected static boolean getBoolean(PListDict pListDict, String key, boolean defaultValue)
	{
		return getBooleanValue(pListDict, key, defaultValue, true);
		// no throw if missing
	}

	/**
	 * Returns the boolean value for the specified key in the provided pListDict. If there is no entry, the defaultValue
	 * is returned.
	 *
	 * @param pListDict pListDict to access
	 * @param key key to use
	 * @param defaultValue defaultValue with which to return
	 * @param nullAllowed true if the entry may be missing; false to fail if it is missing
	 * @return returns true if the value is "true" or "1"; the defaultValue parameter if no entry exists
	 */
	protected static boolean getBooleanValue(PListDict pListDict, String key, boolean defaultValue, boolean nullAllowed)
	{
		// Only string entries are accepted, so a boolean or number node fails here. The value is
		// trimmed before parsing.
		String value = getStringInternal(pListDict, key, null, nullAllowed);

		// A missing entry with nullAllowed true returns the default. An empty string is not null
		// and reads as false.
		if (value == null)
			return defaultValue;

		// "true" in any letter case, or exactly "1", gives true; anything else, such as "yes" or
		// "0", gives false. Example: " TRUE " trims to "TRUE" and yields true.
		return Boolean.parseBoolean(value) || value.equals("1");
	}
}
