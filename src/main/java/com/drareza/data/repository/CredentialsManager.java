package com.drareza.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the device's credentials and activation state: device key, account, expiry, the B2C
 * (OSP) play tokens, the a1/r1 session tokens, ACS credentials and the per-account routing URLs
 * that the device-status answer gives. Everything is written only from a device-status answer
 * (AuthRepository, CredentialRefreshManager) or a B2C auth answer; nothing here has a default that
 * counts as activated: {@link #isLoggedIn()} is false until the server has activated the device.
 */
public class CredentialsManager {
  private static final String PREFS = "drareza_credentials";

  private static final String K_DEVICE_KEY = "device_key";
  private static final String K_DEVICE_DRM_ID = "device_drm_id";
  private static final String K_ACCOUNT_NUMBER = "account_number";
  private static final String K_EMAIL = "email";
  private static final String K_EXP_DATE = "exp_date";
  private static final String K_MAX_CONNECTIONS = "max_connections";
  private static final String K_PACKAGE_DURATION = "package_duration";
  private static final String K_B2C_TOKEN = "b2c_token";
  private static final String K_STREAM_BASE_URL = "stream_base_url";
  private static final String K_SERVER_URL = "server_url";
  private static final String K_STREAM_FORMAT = "stream_format";
  private static final String K_OSP1_TOKEN = "osp1_token";
  private static final String K_OSP2_TOKEN = "osp2_token";
  private static final String K_LEGACY_OSP_TOKEN = "osp_token";
  private static final String K_LEGACY_OSP = "osp";
  private static final String K_LIVE_OSP = "live_osp";
  private static final String K_VOD_OSP = "vod_osp";
  private static final String K_A1 = "a1";
  private static final String K_A1_EXPIRES_AT = "a1_expires_at";
  private static final String K_A1_TTL_MS = "a1_ttl_ms";
  private static final String K_R1 = "r1";
  private static final String K_ACS_URL = "acs_url";
  private static final String K_ACS_IP = "acs_ip";
  private static final String K_ACS_TOKEN = "acs_api_token";
  private static final String K_ACS_DEVICE_ID = "acs_device_id";
  private static final String K_ACS_ECH = "acs_ech";
  private static final String K_ACS_DNS_LOOKUP = "acs_dns_lookup";
  private static final String K_API_IP = "api_ip";
  private static final String K_API_SKIP_DNS = "api_skip_dns";
  private static final String K_CUSTOM_BACKEND_URL = "custom_backend_url";
  private static final String K_CUSTOM_DEVICE_STATUS_URL = "custom_device_status_url";
  private static final String K_CUSTOM_PROFILES_URL = "custom_profiles_url";
  private static final String K_LAST_TOKEN_UPDATE_TIME = "last_processed_token_update_time";
  private static final String K_CREDENTIALS_CONFIRMED_AT = "credentials_confirmed_at";

  /** A one-time r1 that was handed out for a request may be put back for this long. */
  private static final long PENDING_R1_MAX_AGE_MS = 120_000L;

  /** `{osp1_token}`, `{osp_2_token}`, `{osp_token}`, `{osp1_url}`, `{osp2}` ... */
  private static final Pattern OSP_PLACEHOLDER =
      Pattern.compile("\\{osp_?([12])?_?(token|url)?\\}", Pattern.CASE_INSENSITIVE);

  private final Context context;
  private final SharedPreferences prefs;

  private final Object tokenLock = new Object();
  private String pendingR1;
  private long pendingR1At;

  public CredentialsManager(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /** The a1 (sent) and the one-time r1 (null unless a refresh is due) for a device-status request. */
  public static final class TokensForRequest {
    public final String a1;
    public final String r1;

    public TokensForRequest(String a1, String r1) {
      this.a1 = a1;
      this.r1 = r1;
    }
  }

  private String str(String key) {
    String v = prefs.getString(key, null);
    return (v == null || v.isEmpty()) ? null : v;
  }

  private void put(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  // ---- device identity ----

  public String getDeviceKey() {
    return str(K_DEVICE_KEY);
  }

  public void saveDeviceKey(String deviceKey) {
    put(K_DEVICE_KEY, deviceKey);
  }

  /** The stored (activated) key, else the key this device derives (not stored). */
  public String getOrCreateDeviceKey() {
    String key = getDeviceKey();
    if (key != null) return key;
    return CredentialsSources.derivedDeviceKey(context);
  }

  public String getDeviceDrmId() {
    String id = str(K_DEVICE_DRM_ID);
    if (id != null) return id;
    try {
      id = CredentialsSources.mediaDrmId(context);
      put(K_DEVICE_DRM_ID, id);
      return id;
    } catch (RuntimeException e) {
      return null;
    }
  }

  // ---- account ----

  public String getAccountNumber() {
    return str(K_ACCOUNT_NUMBER);
  }

  public void saveAccountNumber(String accountNumber) {
    put(K_ACCOUNT_NUMBER, accountNumber);
  }

  public String getEmail() {
    return str(K_EMAIL);
  }

  public void saveEmail(String email) {
    put(K_EMAIL, email);
  }

  public String getExpDate() {
    return str(K_EXP_DATE);
  }

  public void saveExpDate(String expDate) {
    put(K_EXP_DATE, expDate);
  }

  /** The expiry as epoch milliseconds: a number of seconds (or ms) or a date string; null if unreadable. */
  public Long getExpDateEpochMs() {
    String exp = getExpDate();
    if (exp == null) return null;
    String t = exp.trim();
    if (t.matches("\\d+")) {
      try {
        long v = Long.parseLong(t);
        return v < 100_000_000_000L ? v * 1000L : v;
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return CredentialsSources.parseDateMs(t);
  }

  public String getMaxConnections() {
    return str(K_MAX_CONNECTIONS);
  }

  public void saveMaxConnections(String maxConnections) {
    put(K_MAX_CONNECTIONS, maxConnections);
  }

  public String getPackageDuration() {
    return str(K_PACKAGE_DURATION);
  }

  public void savePackageDuration(String packageDuration) {
    put(K_PACKAGE_DURATION, packageDuration);
  }

  // ---- B2C token, server and stream base ----

  public String getB2CToken() {
    return str(K_B2C_TOKEN);
  }

  public void saveB2CToken(String token) {
    put(K_B2C_TOKEN, token);
  }

  public void clearB2CToken() {
    prefs.edit().remove(K_B2C_TOKEN).apply();
  }

  /** Blank (cleared) counts as absent. */
  public String getStreamBaseUrl() {
    return str(K_STREAM_BASE_URL);
  }

  public void saveStreamBaseUrl(String url) {
    put(K_STREAM_BASE_URL, url);
  }

  public String getServerUrl() {
    return str(K_SERVER_URL);
  }

  public void saveServerUrl(String url) {
    put(K_SERVER_URL, url);
  }

  public String getStreamFormat() {
    return str(K_STREAM_FORMAT);
  }

  public void saveStreamFormat(String format) {
    put(K_STREAM_FORMAT, format);
  }

  // ---- OSP play tokens ----

  public String getOsp1Token() {
    return str(K_OSP1_TOKEN);
  }

  public void saveOsp1Token(String token) {
    put(K_OSP1_TOKEN, token);
  }

  public String getOsp2Token() {
    return str(K_OSP2_TOKEN);
  }

  public void saveOsp2Token(String token) {
    put(K_OSP2_TOKEN, token);
  }

  public String getLiveOsp() {
    return str(K_LIVE_OSP);
  }

  public void saveLiveOsp(String osp) {
    put(K_LIVE_OSP, osp);
  }

  public String getVodOsp() {
    return str(K_VOD_OSP);
  }

  public void saveVodOsp(String osp) {
    put(K_VOD_OSP, osp);
  }

  /** The single-token (older) answer: the token and which OSP it is for; a null token is stored too. */
  public void saveLegacyOspPlayToken(String token, String osp) {
    prefs.edit().putString(K_LEGACY_OSP_TOKEN, token).putString(K_LEGACY_OSP, osp).apply();
  }

  /** "1" or "2": the OSP number of the live service, for logo URLs; null when none is known. */
  public String getLiveLogoOspNumber() {
    String osp = getLiveOsp();
    if (osp == null) osp = str(K_LEGACY_OSP);
    if (osp == null) return null;
    if (osp.contains("2")) return "2";
    if (osp.contains("1")) return "1";
    return null;
  }

  public boolean hasOspPlayTokens() {
    return getOsp1Token() != null || getOsp2Token() != null || str(K_LEGACY_OSP_TOKEN) != null;
  }

  private String tokenFor(String n) {
    if ("1".equals(n)) return getOsp1Token() != null ? getOsp1Token() : legacyTokenFor("1");
    if ("2".equals(n)) return getOsp2Token() != null ? getOsp2Token() : legacyTokenFor("2");
    String legacy = str(K_LEGACY_OSP_TOKEN);
    if (legacy != null) return legacy;
    return getOsp2Token() != null ? getOsp2Token() : getOsp1Token();
  }

  private String legacyTokenFor(String n) {
    String osp = str(K_LEGACY_OSP);
    String legacy = str(K_LEGACY_OSP_TOKEN);
    if (legacy == null) return null;
    return (osp == null || osp.contains(n)) ? legacy : null;
  }

  private static String ospBaseFor(String n) {
    String base = "2".equals(n) ? CredentialsSources.osp2Url() : CredentialsSources.osp1Url();
    if (base == null || base.isEmpty()) return null;
    while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
    return base;
  }

  /** True when the template names an OSP token this device does not hold. */
  public boolean missingOspTokensForTemplate(String template) {
    if (template == null) return false;
    Matcher m = OSP_PLACEHOLDER.matcher(template);
    while (m.find()) {
      String kind = m.group(2);
      if (kind != null && kind.equalsIgnoreCase("url")) continue;
      if (tokenFor(m.group(1)) == null) return true;
    }
    return false;
  }

  /**
   * Fills the `{osp…}` placeholders of a play template: `{osp1_token}`/`{osp_1_token}`,
   * `{osp2_token}`/`{osp_2_token}`, `{osp_token}` with the held play tokens and `{osp1_url}`,
   * `{osp2_url}` (or `{osp1}`, `{osp2}`) with the OSP bases. Null when any placeholder cannot be
   * filled (no token held: the caller must poll device status first).
   */
  public String resolvePlayUrl(String template) {
    if (template == null) return null;
    Matcher m = OSP_PLACEHOLDER.matcher(template);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String n = m.group(1);
      String kind = m.group(2);
      String value;
      if (kind == null || kind.equalsIgnoreCase("url")) {
        value = ospBaseFor(n == null ? "1" : n);
      } else {
        value = tokenFor(n);
      }
      if (value == null) return null;
      m.appendReplacement(sb, Matcher.quoteReplacement(value));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  // ---- a1 / r1 session tokens ----

  public String getAccessToken() {
    return str(K_A1);
  }

  public boolean hasRefreshToken() {
    synchronized (tokenLock) {
      return str(K_R1) != null || pendingR1 != null;
    }
  }

  public void saveAuthTokens(String a1, String r1, long expiresInSeconds) {
    synchronized (tokenLock) {
      long ttlMs = Math.max(0L, expiresInSeconds) * 1000L;
      prefs.edit()
          .putString(K_A1, a1)
          .putString(K_R1, r1)
          .putLong(K_A1_TTL_MS, ttlMs)
          .putLong(K_A1_EXPIRES_AT, System.currentTimeMillis() + ttlMs)
          .apply();
      pendingR1 = null;
    }
  }

  /** New a1/r1 from a device-status answer; a null value keeps the stored one. */
  public void updateTokensFromResponse(String a1, String r1) {
    synchronized (tokenLock) {
      SharedPreferences.Editor e = prefs.edit();
      if (a1 != null) {
        long ttlMs = prefs.getLong(K_A1_TTL_MS, 0L);
        if (ttlMs <= 0L) ttlMs = 172_800_000L;
        e.putString(K_A1, a1).putLong(K_A1_EXPIRES_AT, System.currentTimeMillis() + ttlMs);
      }
      if (r1 != null) {
        e.putString(K_R1, r1);
        pendingR1 = null;
      }
      e.apply();
    }
  }

  public boolean isAccessTokenExpired() {
    if (getAccessToken() == null) return true;
    return System.currentTimeMillis() >= prefs.getLong(K_A1_EXPIRES_AT, 0L);
  }

  /** Remaining a1 lifetime in milliseconds (0 when expired or absent). */
  public long getAccessTokenTtl() {
    if (getAccessToken() == null) return 0L;
    return Math.max(0L, prefs.getLong(K_A1_EXPIRES_AT, 0L) - System.currentTimeMillis());
  }

  /**
   * The a1 is always sent. The r1 is one-time: it is sent (and taken out of the store) only when
   * the a1 is expired or missing; {@link #restorePendingRefreshTokenIfValid()} puts it back when
   * the request got no usable answer.
   */
  public TokensForRequest getTokensForRequest() {
    synchronized (tokenLock) {
      String a1 = getAccessToken();
      String r1 = null;
      if (isAccessTokenExpired()) {
        r1 = str(K_R1);
        if (r1 != null) {
          pendingR1 = r1;
          pendingR1At = SystemClock.elapsedRealtime();
          prefs.edit().remove(K_R1).apply();
        }
      }
      return new TokensForRequest(a1, r1);
    }
  }

  public void restorePendingRefreshTokenIfValid() {
    synchronized (tokenLock) {
      if (pendingR1 == null) return;
      if (SystemClock.elapsedRealtime() - pendingR1At <= PENDING_R1_MAX_AGE_MS && str(K_R1) == null) {
        put(K_R1, pendingR1);
      }
      pendingR1 = null;
    }
  }

  /** Marks the held credentials as confirmed by the server just now. */
  public void resetCredentialsTTL() {
    prefs.edit().putLong(K_CREDENTIALS_CONFIRMED_AT, System.currentTimeMillis()).apply();
  }

  public long getLastProcessedTokenUpdateTime() {
    return prefs.getLong(K_LAST_TOKEN_UPDATE_TIME, 0L);
  }

  public void saveLastProcessedTokenUpdateTime(long time) {
    prefs.edit().putLong(K_LAST_TOKEN_UPDATE_TIME, time).apply();
  }

  // ---- ACS ----

  public void saveAcsCredentials(String url, String ip, String token, String deviceId, Boolean ech,
      Boolean dnsLookup) {
    prefs.edit()
        .putString(K_ACS_URL, url)
        .putString(K_ACS_IP, ip)
        .putString(K_ACS_TOKEN, token)
        .putString(K_ACS_DEVICE_ID, deviceId)
        .putBoolean(K_ACS_ECH, ech != null && ech)
        .putBoolean(K_ACS_DNS_LOOKUP, dnsLookup != null && dnsLookup)
        .apply();
  }

  public String getAcsToken() {
    return str(K_ACS_TOKEN);
  }

  public String getAcsIp() {
    return str(K_ACS_IP);
  }

  public String getEffectiveAcsUrl() {
    String url = str(K_ACS_URL);
    if (url == null) return null;
    while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
    return url;
  }

  public String getEffectiveAcsToken() {
    return getAcsToken();
  }

  public boolean isAcsConfigured() {
    return getEffectiveAcsUrl() != null && getEffectiveAcsToken() != null;
  }

  /** Go straight to the ACS IP (with a Host header) when the server said so and gave an IP. */
  public boolean shouldSkipDns() {
    return prefs.getBoolean(K_API_SKIP_DNS, false) && getAcsIp() != null;
  }

  public void setApiSkipDns(boolean skip) {
    prefs.edit().putBoolean(K_API_SKIP_DNS, skip).apply();
  }

  public String getApiIp() {
    return str(K_API_IP);
  }

  public void saveApiIp(String ip) {
    put(K_API_IP, ip);
  }

  // ---- per-account routing ----

  public void saveCustomBackendUrl(String url) {
    put(K_CUSTOM_BACKEND_URL, url);
  }

  public void saveCustomDeviceStatusUrl(String url) {
    put(K_CUSTOM_DEVICE_STATUS_URL, url);
  }

  public void saveCustomProfilesUrl(String url) {
    put(K_CUSTOM_PROFILES_URL, url);
  }

  /** The device-status URL the server pinned for this account, else the configured one. */
  public String getDeviceStatusUrl() {
    String custom = str(K_CUSTOM_DEVICE_STATUS_URL);
    if (custom != null) return custom;
    return CredentialsSources.configuredDeviceStatusUrl();
  }

  /** Base of the profiles API (ends with "/"), the server's pin first, else the configured one. */
  public String getProfilesUrl() {
    String url = str(K_CUSTOM_PROFILES_URL);
    if (url == null) url = CredentialsSources.configuredProfilesUrl();
    if (url == null || url.isEmpty()) return url;
    return url.endsWith("/") ? url : url + "/";
  }

  // ---- session state ----

  /** Activated: the server gave this device its key and a session (refresh token or B2C token). */
  public boolean isLoggedIn() {
    return getDeviceKey() != null && (hasRefreshToken() || getB2CToken() != null);
  }

  public void clearAll() {
    synchronized (tokenLock) {
      pendingR1 = null;
      prefs.edit().clear().apply();
    }
  }
}
