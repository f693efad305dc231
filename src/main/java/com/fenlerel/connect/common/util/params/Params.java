/*
 * Exposes named, multi-valued string parameters through one abstract pair, getParamKeys and
 * getParamValues, which subclasses or the factory methods supply. The factories wrap a request map
 * or a map of lists, or load a properties file. Editable is a mutable HashMap-backed
 * implementation. Most typed getters read through getString(name, default), which takes only the
 * first value and treats an empty string as absent, then convert that text. buildQuery turns the
 * parameters back into a URL-encoded query string.
 */
package com.fenlerel.connect.common.util.params;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.util.UtilLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class Params
{
  abstract public Set<String> getParamKeys();

  abstract public String[] getParamValues(String key);

  /**
   * Returns value when it is non-null; otherwise the kind of orThrow picks the exception: null
   * gives a bare IllegalArgumentException, an ApiErrorCode gives an ApiException, and anything
   * else gives an IllegalArgumentException carrying its string form.
   */
  protected static <T> T assertNotNull(T value, Object orThrow)
  {
    if (value != null)
      return value;

    if (orThrow == null)
      throw new IllegalArgumentException();

    if (orThrow instanceof ApiErrorCode)
      throw new ApiException((ApiErrorCode) orThrow);

    throw new IllegalArgumentException(String.valueOf(orThrow));
  }

  /**
   * Only values are URL-encoded; keys are appended as they are. Null values are skipped, so {a=[x
   * y, null]} yields "a=x+y", and a key holding only nulls disappears. Pair order follows the
   * map's iteration order.
   */
  public static String buildQuery(Map<String, List<String>> parameters)
  {
    try
    {
      StringBuilder sb = new StringBuilder();

      for (String key : parameters.keySet())
        for (String value : parameters.get(key))
          if (value != null)
          {
            // An ampersand goes before every pair except the first, decided by whether the builder
            // is still empty.
            sb.append(sb.length() == 0 ? "" : "&");
            sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
          }

      return sb.toString();
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is a charset every Java platform must support, so this path is not expected to run.
      throw new RuntimeException(e);
    }
  }

  public static Editable editable()
  {
    return new Editable();
  }

  /**
   * Copies each value into a new Editable; null elements are dropped by add, and a key with an
   * empty array does not appear.
   */
  public static Editable editable(final Map<String, String[]> from)
  {
    Editable editable = new Editable();
    for (String key : from.keySet())
    {
      String[] values = from.get(key);
      for (String value : values)
        editable.add(key, value);
    }

    return editable;
  }

  public static Params empty()
  {
    return simple(new HashMap<String, List<String>>());
  }

  /**
   * Reads the file as UTF-8 and closes the stream in finally even when load fails. Any Throwable
   * is logged with the file name and null is returned, so callers must check for null.
   */
  public static Params fromProperties(File propertiesFile)
  {
    Properties properties;
    try
    {
      properties = new Properties();

      InputStream propertiesStream = new FileInputStream(propertiesFile);
      try
      {
        properties.load(new InputStreamReader(propertiesStream, "UTF-8"));
      }
      finally
      {
        propertiesStream.close();
      }

      return fromProperties(properties);
    }
    catch (Throwable e)
    {
      UtilLogger.log("could not load properties file ", propertiesFile.getName());
      return null;
    }
  }

  public static Params fromProperties(Properties info)
  {
    Map<String, List<String>> parameters = new HashMap<String, List<String>>();

    Enumeration<Object> keys = info.keys();
    while (keys.hasMoreElements())
    {
      String key = String.valueOf(keys.nextElement());
      // Each property becomes a fixed-size, single-element list.
      parameters.put(key, Arrays.asList(new String[] { info.getProperty(key) }));
    }

    return simple(parameters);
  }

  /**
   * Returns a live view over the given map, so later changes to the map show through; a missing
   * key yields null.
   */
  public static Params fromRequest(final Map<String, String[]> request)
  {
    return new Params()
    {

      @Override
      public final Set<String> getParamKeys()
      {
        return request.keySet();
      }

      @Override
      public final String[] getParamValues(String key)
      {
        return request.get(key);
      }

    };
  }

  /**
   * Null or unparsable text returns defaultValue, so "12x" gives the default instead of throwing.
   */
  public static long parseLong(String value, long defaultValue)
  {
    if (value != null)
      try
      {
        return Long.parseLong(value);
      }
      catch (NumberFormatException e)
      {
      }
    return defaultValue;
  }

  /**
   * Also a live view; each call to getParamValues builds a fresh array from the list, and a
   * missing key yields null.
   */
  public static Params simple(final Map<String, List<String>> map)
  {
    return new Params()
    {

      @Override
      public final Set<String> getParamKeys()
      {
        return map.keySet();
      }

      @Override
      public final String[] getParamValues(String key)
      {
        List<String> list = map.get(key);
        return list == null ? null : list.toArray(new String[list.size()]);
      }

    };
  }

  public String buildQuery()
  {
    Map<String, List<String>> parameters = new HashMap<String, List<String>>();

    for (String key : getParamKeys())
      parameters.put(key, Arrays.asList(getParamValues(key)));

    return buildQuery(parameters);
  }

  public final Boolean getBoolean(String name)
  {
    return getBoolean(name, null);
  }

  /**
   * The default is turned into text and passed as getString's fallback, so a missing or empty
   * value round-trips to the default. parseBoolean is true only for "true" in any case, so "yes"
   * gives false.
   */
  public final Boolean getBoolean(String name, Boolean defaultValue)
  {
    String value = getString(name, defaultValue == null ? null : defaultValue.toString());
    return value != null ? Boolean.parseBoolean(value) : defaultValue;
  }

  public final Boolean getBooleanOrThrow(String name, Object error)
  {
    // A null default is passed so that an absent or empty value reaches assertNotNull as null.
    return assertNotNull(getBoolean(name, null), error);
  }

  public final Date getDate(String name)
  {
    return getDate(name, null);
  }

  public final Date getDate(String name, Date defaultValue)
  {
    // The longer pattern is tried first and the first pattern that parses wins; if neither parses,
    // defaultValue is returned unchanged.
    String dateFormats[] = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
    String value = getString(name, null);
    if (value != null)
    {
      for (String format : dateFormats)
      {
        // A new formatter is built for each attempt because SimpleDateFormat keeps mutable state
        // and is not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(format);
        try
        {
          defaultValue = dateFormat.parse(value);
          break;
        }
        catch (ParseException e)
        {
          // do nothing
        }
      }
    }

    return defaultValue;
  }

  /**
   * Unlike getDate(name, default), a ParseException from the caller's format propagates.
   */
  public Date getDate(DateFormat dateFormat, String name) throws ParseException
  {
    String value = getString(name);
    return value == null ? null : dateFormat.parse(value);
  }

  public final Double getDouble(String name)
  {
    return getDouble(name, null);
  }

  public final Double getDouble(String name, Double defaultValue)
  {
    // Malformed text such as "1,5" throws NumberFormatException; there is no fallback to the
    // default. The Float, Integer and Long getters behave the same way.
    String value = getString(name, defaultValue == null ? null : defaultValue.toString());
    return value != null ? Double.parseDouble(value) : defaultValue;
  }

  public final Double getDoubleOrThrow(String name, Object error)
  {
    return assertNotNull(getDouble(name, null), error);
  }

  public final <T extends Enum> T getEnum(Class<T> enm, String name)
  {
    return getEnum(enm, name, null);
  }

  /**
   * Matches by exact, case-sensitive constant name through a reflective call to values(), so "red"
   * does not match RED. No match, or any exception, leaves defaultValue as the result.
   */
  public final <T extends Enum> T getEnum(Class<T> enm, String name, T defaultValue)
  {
    try
    {
      String value = getString(name, defaultValue != null ? defaultValue.name() : null);
      if (value != null)
      {
        Method values = enm.getDeclaredMethod("values");
        Enum[] enums = (Enum[]) values.invoke(null);
        for (Enum candidate : enums)
          if (candidate.name().equals(value))
          {
            defaultValue = (T) candidate;
            break;
          }
      }

    }
    catch (Throwable e)
    {
      // suppress;
    }

    return defaultValue;
  }

  public final <T extends Enum> T getEnumOrThrow(Class<T> enm, String name, Object error)
  {
    return assertNotNull(getEnum(enm, name), error);
  }

  public final File getFile(String name)
  {
    return getFile(name, null);
  }

  public final File getFile(String name, File defaultValue)
  {
    // The default is not routed through getString, so an empty value also yields defaultValue.
    String value = getString(name);
    return value != null ? new File(value) : defaultValue;
  }

  public final Float getFloat(String name)
  {
    return getFloat(name, null);
  }

  public final Float getFloat(String name, Float defaultValue)
  {
    String value = getString(name, defaultValue == null ? null : defaultValue.toString());
    return value != null ? Float.parseFloat(value) : defaultValue;
  }

  public final Float getFloatOrThrow(String name, Object error)
  {
    return assertNotNull(getFloat(name, null), error);
  }

  public final Integer getInt(String name)
  {
    return getInt(name, null);
  }

  public final Integer getInt(String name, Integer defaultValue)
  {
    String value = getString(name, defaultValue == null ? null : defaultValue.toString());
    return value != null ? Integer.parseInt(value) : defaultValue;
  }

  public final Integer getIntOrThrow(String name, Object error)
  {
    return assertNotNull(getInt(name, null), error);
  }

  public final Long getLong(String name)
  {
    return getLong(name, null);
  }

  public final Long getLong(String name, Long defaultValue)
  {
    String value = getString(name, defaultValue == null ? null : defaultValue.toString());
    return value != null ? Long.parseLong(value) : defaultValue;
  }

  public final Long getLongOrThrow(String name, Object error)
  {
    return assertNotNull(getLong(name, null), error);
  }

  /**
   * Reads rows table-0-name/table-0-value, table-1-..., and stops at the first row whose name is
   * missing or blank. Values default to "". For example, t-0-name=a, t-0-value=1 with no t-1 gives
   * {a=1}; a t-2 row after a gap is never read.
   */
  public Map<String, String> getMapFromTable(String table)
  {
    Map<String, String> map = new HashMap<String, String>();
    String name;
    String value;
    int i = 0;
    while (true)
    {
      String prefix = table + "-" + i++;
      name = getString(prefix + "-name", "").trim();
      value = getString(prefix + "-value", "").trim();
      if (name.isEmpty())
        break;

      map.put(name, value);
    }
    return map;
  }

  // This is a shortcut for getString
  public final String getParam(String name)
  {
    return getString(name);
  }

  /**
   * Parses the value as properties text, so "a=1\nb=2" gives {a=1, b=2}. An absent value or a load
   * failure returns an empty map.
   */
  public final Map<String, String> getParamAsPropertiesMap(String name)
  {
    String value = getString(name, null);
    Map<String, String> map = new HashMap<String, String>();

    if (value != null)
    {
      value = value.trim();
      Properties properties = new Properties();

      try
      {
        properties.load(new InputStreamReader(new ByteArrayInputStream(value.getBytes("UTF-8")), "UTF-8"));
      }
      catch (Throwable e)
      {
        return map;
      }

      for (Object p : properties.keySet())
      {
        String key = String.valueOf(p);
        map.put(key, properties.getProperty(key));
      }
    }

    return map;
  }

  public final List<String> getParamNamesWithPreffix(String preffix)
  {
    List<String> list = new ArrayList<String>();
    // Matching keys follow getParamKeys' iteration order.
    for (String cand : getParamKeys())
      if (cand.startsWith(preffix))
        list.add(cand);
    return list;
  }

  public final List<String> getParamValuesFromList(String name, String delimeter, boolean trim)
  {
    return getParamValuesFromList(name, delimeter, trim, false);
  }

  /*
   * name=param value1;param value2;param value3;
   */
  public final List<String> getParamValuesFromList(String name, String delimeter, boolean trim, boolean nullIfNotFound)
  {
    // split takes a regular expression, so delimiters such as "|" or "." are treated as regex
    // syntax. Empty pieces are dropped: "a; b;;c;" with ";" and trim gives [a, b, c].
    String param = getString(name, null);

    if (param == null)
      return nullIfNotFound ? null : new ArrayList<String>();

    String values[] = param.split(delimeter);

    List<String> list = new ArrayList<String>();
    for (String cand : values)
    {
      if (trim)
        cand = cand.trim();
      if (cand.length() != 0)
        list.add(cand);
    }
    return list;
  }

  public String getRequiredString(String name)
  {
    String value = getParam(name);
    // A whitespace-only value counts as missing, and the returned value is trimmed.
    if (value == null || value.trim().isEmpty())
      throw new IllegalArgumentException("Required field '" + name + "' is missing");
    return value.trim();

  }

  public final String getString(String name)
  {
    return getString(name, null);
  }

  public final String getString(String name, String defaultValue)
  {
    // Only the first value counts; a null or empty first value gives defaultValue, while
    // whitespace such as " " is returned as present.
    String[] values = getParamValues(name);
    String value = values == null || values.length == 0 ? null : values[0];
    return value == null || value.isEmpty() ? defaultValue : value;

  }

  public final String getStringOrThrow(String name, Object error)
  {
    return assertNotNull(getString(name, null), error);
  }

  public Map<String, String> getStringValues()
  {
    Map<String, String> values = new HashMap<String, String>();

    // Each key maps to its first value, or to null when that value is empty.
    for (String name : getParamKeys())
      values.put(name, getParam(name));

    return values;
  }

  public List<String> getStrings(String name)
  {
    String values[] = getParamValues(name);
    // Keeps every value, including empty ones; the list is fixed-size and backed by the returned
    // array.
    return values == null ? new ArrayList<String>() : Arrays.asList(values);
  }

  public final boolean hasParam(String name)
  {
    return getString(name, null) != null;
  }

  public static class Editable extends Params
  {
    /**
     * Each name maps to its values in insertion order; add never stores null.
     */
    private Map<String, List<String>> params = new HashMap<String, List<String>>();

    public Params.Editable add(String name, Object value)
    {
      if (value != null)
      {
        List<String> values = params.get(name);
        if (values == null)
          values = new ArrayList<String>();
        // Non-string values are stored as their String.valueOf text.
        values.add(String.valueOf(value));
        params.put(name, values);
      }
      return this;
    }

    public void clear()
    {
      params.clear();
    }

    public Map<String, List<String>> getMap()
    {
      // Returns the internal map itself, so changes made through it alter this Editable.
      return params;
    }

    @Override
    public Set<String> getParamKeys()
    {
      return params.keySet();
    }

    @Override
    public String[] getParamValues(String key)
    {
      // A missing key gives an empty array rather than null, so getStrings returns an empty list
      // and getString returns its default.
      return params.containsKey(key) ? (String[]) params.get(key).toArray(new String[params.get(key).size()]) : new String[0];
    }

    /**
     * Drops all earlier values for the name; passing null leaves the name absent.
     */
    public Params.Editable replaceValue(String name, String value)
    {
      params.remove(name);
      add(name, value);
      return this;
    }

  }
}
