/*
 * Holds an account's billing details as three string-keyed maps: premium subscriptions, product
 * subscriptions and devices. Each nested subscription class keeps a validity window and a set of
 * device tokens, and Device pairs a token with a display name and a type. The no-argument
 * constructors leave everything empty for setters to fill, while the String constructors build
 * sample content. The account-id constructor ties the parts together: it creates three devices,
 * then replaces the device set of each subscription it adds with the device map's keys, so both
 * subscriptions end up referencing the same three tokens.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.ResultBuilder;

import app.helpers.AppHelpers;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Account billing information
 *
 */
@Example ("")
public class AccountBillingInfo {

  // Declares no members of its own; all of its behaviour comes from
  // ResultBuilder.AbstractResultBuilder.
  public static class BlockableBuider extends ResultBuilder.AbstractResultBuilder {
  }

  @Example ("")
  public static class ProductSubscription {

    private String pricingPlan;

    private Date   validFrom;

    private Date   validTo;

    // Device tokens covered by this subscription; it starts as an empty HashSet, so the getter
    // returns a usable set unless a setter has stored null.
    private Set<String> devices = new HashSet<String>();

    public ProductSubscription() {}

    public ProductSubscription(String paln) {
      pricingPlan = paln;

      // The validity window spans 60 days centred on construction time, e.g. built at noon on day
      // 0, validFrom is noon on day -30 and validTo is noon on day +30.
      validFrom = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
      validTo = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));

      {
        devices.add(AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString());
        devices.add(AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString());
      }
    }

    // Returns the live set, so changes made through it alter this subscription; the account
    // constructor relies on this to clear and refill it.
    public Set<String> getDevices() {
      return devices;
    }

    public String getPricingPlan() {
      return pricingPlan;
    }

    public Date getValidFrom() {
      return validFrom;
    }

    public Date getValidTo() {
      return validTo;
    }

    // Replaces the set reference rather than copying its entries.
    public void setDevices(Set<String> devices) {
      this.devices = devices;
    }

    public void setPricingPlan(String pricingPlan) {
      this.pricingPlan = pricingPlan;
    }

    public void setValidFrom(Date validFrom) {
      this.validFrom = validFrom;
    }

    public void setValidTo(Date validTo) {
      this.validTo = validTo;
    }
  }

  @Example ("")
  public static class PremiumSubscription {
    private Date   validFrom;

    private Date   validTo;

    private Set<String> devices = new HashSet<String>();

    public PremiumSubscription() {}

    public PremiumSubscription(String plan) {
      // Uses the same 60-day window, centred on construction time, as ProductSubscription.
      validFrom = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
      validTo = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));

      {
        // Adds three random device tokens, one more than ProductSubscription; the account
        // constructor replaces these as well.
        devices.add(AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString());
        devices.add(AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString());
        devices.add(AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString());
      }
    }

    public Set<String> getDevices() {
      return devices;
    }

    public Date getValidFrom() {
      return validFrom;
    }

    public Date getValidTo() {
      return validTo;
    }

    public void setDevices(Set<String> devices) {
      this.devices = devices;
    }

    public void setValidFrom(Date validFrom) {
      this.validFrom = validFrom;
    }

    public void setValidTo(Date validTo) {
      this.validTo = validTo;
    }
  }

  @Example ("token")
  public static class Device {
    private String     token;
    private String     name;
    private DeviceType type;

    public Device() {}

    // Pairs the given token with a fixed placeholder name and the mobile type.
    public Device(String token) {
      super();
      this.token = token;
      name = "User friendly name of the device";
      type = DeviceType.mobile;
    }

    public Device(String token, String name, DeviceType type) {
      super();
      this.token = token;
      this.name = name;
      this.type = type;
    }

    public String getName() {
      return name;
    }

    public String getToken() {
      return token;
    }

    public DeviceType getType() {
      return type;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public void setType(DeviceType type) {
      this.type = type;
    }
  }

  // Premium subscriptions keyed by a product key such as FILECOMMANDER_PREMIUM.
  private Map<String, PremiumSubscription> premiums;

  private Map<String, ProductSubscription> products;

  // Devices keyed by their own token, so the key set also serves as the list of tokens that the
  // subscriptions reference.
  private Map<String, Device>              devices;

  public AccountBillingInfo() {
    premiums = new HashMap<String, PremiumSubscription>();
    products = new HashMap<String, ProductSubscription>();
    devices = new HashMap<String, Device>();
  }

  public AccountBillingInfo(String accountId) {
    premiums = new HashMap<String, PremiumSubscription>();
    products = new HashMap<String, ProductSubscription>();
    devices = new HashMap<String, Device>();


    // Creates three devices, each stored under the same random token it holds.
    for (int i=0;i<3;i++) {
      String token = AppHelpers.newBuilder("msc://").append(UUID.randomUUID().toString()).toString();
      Device device = new Device(token);
      devices.put(token, device);
    }

    for (String key : new String[] {"FILECOMMANDER_PREMIUM"}) {
      premiums.put(key, new PremiumSubscription(key));
      // Clearing first leaves the subscription with exactly the three account device tokens,
      // rather than its own random tokens plus these.
      premiums.get(key).getDevices().clear();
      premiums.get(key).getDevices().addAll(devices.keySet());
    }

    // Product key OFFICESUITE_NOW gets a subscription on the "business" pricing plan, and its
    // devices are replaced the same way.
    products.put("OFFICESUITE_NOW", new ProductSubscription("business"));
    products.get("OFFICESUITE_NOW").getDevices().clear();
    products.get("OFFICESUITE_NOW").getDevices().clear();
    products.get("OFFICESUITE_NOW").getDevices().addAll(devices.keySet());
  }

  public Map<String, Device> getDevices() {
    return devices;
  }

  public Map<String, PremiumSubscription> getPremiums() {
    return premiums;
  }

  public Map<String, ProductSubscription> getProducts() {
    return products;
  }

  public void setDevices(Map<String, Device> devices) {
    this.devices = devices;
  }

  public void setPremiums(Map<String, PremiumSubscription> premiums) {
    this.premiums = premiums;
  }

  public void setProducts(Map<String, ProductSubscription> products) {
    this.products = products;
  }

  @Override
  public String toString() {
    // Reports only the size of each map, e.g. premiums=1, products=1, devices=3 for an instance
    // built by the account-id constructor.
    StringBuilder sb = AppHelpers.newBuilder("AccountBillingInfo");
    sb.append("{premiums=").append(premiums.size());
    sb.append(", products=").append(products.size());
    sb.append(", devices=").append(devices.size());
    sb.append('}');
    return sb.toString();
  }
}
