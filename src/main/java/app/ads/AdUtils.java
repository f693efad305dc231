/*
 * Static helpers that decide whether ads run, which provider and unit ids to use, build provider
 * ad logic by reflection, and style or open banner fallbacks. isAdsEnabled gates most of this:
 * getInterstitialResult, getBannerResult and hasAnyAd read the provider from OverlayConfig only
 * while it holds, and otherwise report provider 0. Unit ids come from TagManager keys chosen per
 * provider number and are packed into AdResult, whose isValid needs a nonzero provider and a
 * non-null first id. createAdLogicForType maps the same provider numbers to implementation classes
 * loaded by name.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.R;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.activation.RegistrationDialog;
import app.actions.UrlConstants;
import app.about.utils.ActivityUtils;
import app.anon.StateListener;
import app.billing.purchase.LicenseManager;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import java.util.Objects;

public class AdUtils {
    /**
     * Log tag shared by the ad classes in this package; the static initializer sets it to "Ads".
     */
    public static String TAG;

    static {
        if (!Logger2.enabled) {
            boolean printAdLogs = DebugFlags.PRINT_AD_LOGS.on;
        }
        TAG = "Ads";
    }

    public static boolean isAdInitOptimized() {
        // Tag-driven switch that defaults to false.
        return TagManager.getBooleanOrDefault("adInitializationOptimizationEnabled", false);
    }

    public static void setHostFlag(Object host, boolean flag) {
        // Only AdViewHost instances are paused or resumed; any other host, including null, is
        // ignored.
        if (host instanceof AdViewHost) {
            ((AdViewHost) host).setPaused(flag);
        }
    }

    public static AdLogic.AdSpec getInterstitialResult() {
        // The provider stays 0 when ads are off, so every branch below is skipped and the result
        // is invalid.
        int adProvider = isAdsEnabled() ? OverlayConfig.getAdProvider(AdvertisingApi.AdType.INTERSTITIAL) : 0;
        String adUnitId = null;
        String adUnitId2 = null;
        // Each provider number picks its own tag keys; adUnitId2 carries a second credential only
        // for providers 3 and 8, and provider 7 leaves both ids null, which makes isValid false.
        if (adProvider == 1) {
            if (isAdsEnabled()) {
                adUnitId = TagManager.getStringWithFallback("admobIdFullScreen", null);
                Logger2.log(Log.DEBUG, TAG, "admobIdFullScreen available " + (adUnitId != null) + " - " + adUnitId);
            }
        } else if (adProvider == 2) {
            adUnitId = isAdsEnabled() ? TagManager.getStringWithFallback("amazonAdAppKeyFullScreen", null) : null;
        } else if (adProvider == 3) {
            adUnitId = getAppFloodKey();
            adUnitId2 = getAppFloodSecretKey();
        } else if (adProvider == 7) {
            // no unit id for Tapsell
        } else if (adProvider == 8) {
            // Provider 8 is reached only when ads were enabled at the provider lookup, so these
            // reads carry no extra check; the result is (8, adMostInterstitialId, adMostAppId).
            adUnitId = TagManager.getStringWithFallback("adMostInterstitialId", null);
            adUnitId2 = getAdMostAppId();
        }

        return new AdResult(adProvider, adUnitId, adUnitId2);
    }

    /**
     * fbAdsIsPreferred switches providers 1 and 8 to their FB-specific unit ids, and provider 6
     * reports an ad only when it is set.
     */
    public static AdLogic.AdSpec getBannerResult(boolean fbAdsIsPreferred) {
        int adProvider;
        if (isAdsEnabled()) {
            adProvider = OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER);
        } else {
            Logger2.log(Log.DEBUG, TAG, "No banner adverts");
            adProvider = 0;
        }
        String adUnitId = null;
        String adUnitId2 = null;
        if (adProvider == 1) {
            if (fbAdsIsPreferred) {
                if (isAdsEnabled()) {
                    adUnitId = TagManager.getStringWithFallback("admobFBId", null);
                    Logger2.log(Log.DEBUG, TAG, "admobFBId available " + (adUnitId != null) + " - " + adUnitId);

                    // The FB unit id is kept only when the ad type is empty or contains BANNER;
                    // for example a type of NATIVE clears it, so the result becomes invalid.
                    String fbType = getFbAdType();
                    if (!TextUtils.isEmpty(fbType) && !fbType.contains("BANNER")) {
                        Logger2.log(Log.DEBUG, TAG, "admobFBType: " + fbType + " => DISABLE admobFBId");
                        adUnitId = null;
                    }
                }
            } else if (isAdsEnabled()) {
                adUnitId = TagManager.getStringWithFallback("admobId", null);
                Logger2.log(Log.DEBUG, TAG, "admobId available " + (adUnitId != null) + " - " + adUnitId);
            }
        } else if (adProvider == 2) {
            adUnitId = isAdsEnabled() ? TagManager.getStringWithFallback("amazonAdAppKey", null) : null;
        } else if (adProvider == 3) {
            adUnitId = getAppFloodKey();
            adUnitId2 = getAppFloodSecretKey();
        } else if (adProvider == 7) {
            // no unit id for Tapsell
        } else if (adProvider == 6) {
            // Provider 6 has no real unit id; this non-null placeholder only serves to make
            // isValid true.
            adUnitId = fbAdsIsPreferred && isAdsEnabled() ? "fake ID => has ads" : null;
        } else if (adProvider == 8) {
            adUnitId = TagManager.getStringWithFallback("adMostBannerId", null);
            if (fbAdsIsPreferred) {
                // The FB banner id overrides the plain one, with the plain id passed as its
                // fallback.
                adUnitId = TagManager.getStringWithFallback("adMostBannerFBId", adUnitId);
            }
            adUnitId2 = getAdMostAppId();
        }

        if (adUnitId == null) {
            Logger2.log(Log.DEBUG, TAG, "adUnitId is null");
        }

        return new AdResult(adProvider, adUnitId, adUnitId2);
    }

    public static String getAdMostAppId() {
        return TagManager.getString("adMostAppId");
    }

    public static String getAppFloodKey() {
        if (isAdsEnabled()) {
            return TagManager.getStringWithFallback("appFloodAdKey", null);
        }
        return null;
    }

    public static String getAppFloodSecretKey() {
        if (isAdsEnabled()) {
            return TagManager.getStringWithFallback("appFloodAdSecretKey", null);
        }
        return null;
    }

    /**
     * True when either the interstitial result or the FB-preferred banner result is valid; the
     * casts hold because both builders construct AdResult.
     */
    public static boolean hasAnyAd() {
        if (!isAdsEnabled()) {
            return false;
        }

        if (((AdResult) getInterstitialResult()).isValid()) return true;
        if (((AdResult) getBannerResult(true)).isValid()) return true;

        return false;
    }

    public static boolean isAdsEnabled() {
        // A provider 6 banner setup counts as ads enabled regardless of the license.
        if (OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER) == 6) {
            return true;
        }

        LicenseManager.getInstance();
        LicenseManager lm = LicenseManager.getInstance();
        // Otherwise ads run for non-premium users and for premium users on trial; a null
        // LicenseManager disables them.
        return lm != null && (!lm.isPremium() || lm.isTrial2());
    }

    /**
     * Maps load error codes to names for logging; for example 3 gives NO_FILL, and 4 or -1 give
     * UNKNOWN.
     */
    public static String errorCodeName(int res) {
        switch (res) {
            case 0:
                return "INTERNAL_ERROR";
            case 1:
                return "INVALID_REQUEST";
            case 2:
                return "NETWORK_ERROR";
            case 3:
                return "NO_FILL";
            default:
                return "UNKNOWN";
        }
    }

	/**
	 * Sets vertical padding and, the first time per view, wraps the background so the padded bands
	 * are painted in a theme color.
	 */
	public static void applyPadding(View view, int top, int bottom) {
		view.setPadding(0, top, 0, bottom);
		Drawable currentDrawable = view.getBackground();
		// A view already wrapped keeps its first inset drawable, so later calls change only the
		// padding, not the painted bands.
		if (!(currentDrawable instanceof AdUtils.InsetColorDrawable)) {
			int[] attrs = new int[] {R.attr.isLightTheme};
			TypedArray ta = view.getContext().obtainStyledAttributes(attrs);
			// Reads isLightTheme from the view's theme, treating an unset attribute as light; the
			// TypedArray is recycled right after the read.
			boolean isLightTheme = ta.getBoolean(0, true);
			ta.recycle();

			// Light gray for light themes, near-black for dark ones.
			int backgroundColor = isLightTheme ? 0xffe2e2e2 : 0xff242424;
			if (currentDrawable == null) {
				// A transparent layer stands in for a missing background, because the inset
				// drawable's original layer must not be null.
				currentDrawable = new ColorDrawable(0x00000000);
			}
			view.setBackground(new AdUtils.InsetColorDrawable(currentDrawable, backgroundColor, top, bottom));
			// Redraw and lay out again so the new background and padding take effect.
			view.postInvalidate();
			view.requestLayout();
		}
	}

	/**
	 * Immutable provider and unit id triple returned by the result builders, compared and hashed
	 * by value.
	 */
	public static class AdResult implements AdLogic.AdSpec {
		public final int adProvider;
		public final String adUnitId;
		public final String adUnitId2;

		public AdResult(int adProvider_, String adUnitId_, String adUnitId2_) {
			adProvider = adProvider_;
			adUnitId = adUnitId_;
			adUnitId2 = adUnitId2_;
		}

		public boolean isValid() {
			// adUnitId2 is not checked, so a provider 3 or 8 result is valid with only its first
			// id set.
			return adProvider != 0 && adUnitId != null;
		}

		@Override
		public boolean equals(Object o) {
			// Field-by-field comparison in which two null ids count as equal; an object of another
			// type falls through to identity equality, which is false.
			if (o instanceof AdResult) {
				AdResult other = (AdResult) o;
				if (adProvider != other.adProvider) {
					return false;
				}
				if (adUnitId == null) {
					if (other.adUnitId != null) {
						return false;
					}
				} else if (!adUnitId.equals(other.adUnitId)) {
					return false;
				}

				if (adUnitId2 == null) {
					return other.adUnitId2 == null;
				} else if (!adUnitId2.equals(other.adUnitId2)) {
					return false;
				}
				return true;
			}
			return super.equals(o);
		}

		/**
		 * Memo for hashCode where 0 means not yet computed, so a hash that really comes out as 0
		 * is recomputed on every call.
		 */
		public int hashCache = 0;

		@Override
		public int hashCode() {
			if (hashCache == 0) {
				int res = hashCache;
				// The provider is mixed in twice; for example provider 1 with both ids null gives
				// 0*31+1 = 1, then 1*31+1 = 32.
				res = res * 31 + adProvider;
				if (adUnitId != null) {
					res = res * 31 + adUnitId.hashCode();
				}
				res = res * 31 + adProvider;
				if (adUnitId2 != null) {
					res = res * 31 + adUnitId2.hashCode();
				}
				hashCache = res;
			}
			return hashCache;
		}

		@NonNull
		@Override
		public String toString() {
			StringBuilder res = new StringBuilder("AdProviderResult(");
			res.append("adProvider: ");
			res.append(adProvider);
			res.append(", ");
			res.append("adUnitId: ");
			res.append(adUnitId);
			res.append(", ");
			res.append("adUnitId2: ");
			res.append(adUnitId2);
			res.append(", ");
			res.append("super: ");
			// Object's toString appends the class name and this object's hashCode in hex.
			res.append(super.toString());
			res.append(")");
			return res.toString();
		}
	}

	/**
	 * Two-layer drawable: a solid color fills the bounds and the original background is drawn
	 * inset from top and bottom, so the color shows only in those two bands.
	 */
	public static class InsetColorDrawable extends LayerDrawable {

		public InsetColorDrawable(@NonNull Drawable original, int color, int top, int bottom) {
			super(new Drawable[]{new ColorDrawable(color), original});
			setInsets(top, bottom);
		}

		public void setInsets(int top, int bottom) {
			// Layer 1 is the original drawable; its left and right insets stay 0.
			setLayerInset(1, 0, top, 0, bottom);
		}

	}

	public static boolean isMediationEnabled() {
	    // Mediation needs overlay access first; only then does the tag decide.
	    if (!OverlayConfig.checkAccess(false)) {
	        return false;
        }
        return TagManager.getBooleanOrDefault("enableAdMediation2", false);
	}

	public static AdLogic createAdLogic(AdvertisingApi.AdType type) {
		// Always uses the provider configured in the overlay.
		return createAdLogicForType(type, true);
	}

    /**
     * Instantiates the provider's ad logic class by name through its public no-argument
     * constructor, using provider 5 when overlay is false. An unknown provider, a missing class, a
     * failed construction or a wrong type each end in a null return.
     */
    @Nullable
    public static AdLogic createAdLogicForType(AdvertisingApi.AdType type, boolean overlay) {
        // without the overlay, the Facebook ad logic is used
        int provider = overlay ? OverlayConfig.getAdProvider(type) : 5;
        switch (provider) {
            case 6:
                try {
                    // The class is looked up by name only when its provider is chosen; a
                    // ClassNotFoundException is logged, other throwables are printed, and the
                    // switch then breaks to the null return.
                    final Class<?> clazz = Class.forName("com.fenlerel.ads.KddiAdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.android.ads.AdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.android.ads.AmazonAdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.android.ads.AppFloodAdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.ads.TapsellAdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.ads.FacebookAdLogicImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "createFacebookAdLogic " + e);
                } catch (Throwable e) {
                    Log.e(AdUtils.TAG, "createFacebookAdLogic Throwable " + e);
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    final Class<?> clazz = Class.forName("com.fenlerel.android.ads.AdMostImpl");
                    return (AdLogic) clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(AdUtils.TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default: break;
        }
        return null;
    }

    /**
     * Acts only when avk is a StateListener: it is told the orientation, then view gets the given
     * top and bottom margins if its layout params support margins.
     */
    public static void applyBannerMargins(View avk, View view, boolean portrait, int paddingTop, int paddingBottom) {
		if (avk instanceof StateListener) {
			((StateListener) avk).onStateChanged(portrait, true);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams)params).setMargins(0, paddingTop, 0, paddingBottom);
			}
		}
	}

	/**
	 * Opens a house ad for the given fallback kind, matched case-insensitively; any other kind
	 * does nothing.
	 */
	public static void openFallbackAd(Activity activity, String screen, String nativeFallbackContent) {
		if ("OfficeSuiteForPC".equalsIgnoreCase(nativeFallbackContent)) {
			try {
				// Failures while resolving or opening the link are printed and go no further.
				CommonUtils.openLink(activity, MonetizationUtils.getLink("OfficeSuiteForPCAdFiller"));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if ("FenlerelApps".equalsIgnoreCase(nativeFallbackContent)) {
			// The base URI comes from a tag with the mobile URL as fallback and is combined with
			// screen into a registration URL.
			String uri = TagManager.getStringWithFallback("inHouseAdUri", UrlConstants.MOBILE_URL);
			String url = RegistrationDialog.buildRegistrationUrl(uri, screen);
			try {
				Intent intent = ActivityUtils.createViewIntent(Uri.parse(url));
				// Exceptions, such as no activity handling the view intent, are printed and
				// ignored.
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFbAdType() {
		// The tag override is read only while this debug flag is on; otherwise the type is BANNER,
		// which keeps the FB banner id in getBannerResult.
		boolean test = DebugFlags.FORCE_ENABLE_CHATS.on;
		String type = "BANNER";
		if (test) {
			type = TagManager.getStringWithFallback("admobFBType", type);
		}
		return type;
	}
}
