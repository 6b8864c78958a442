/*
 * Describes one store as a mutable bean: state, type, category, phone numbers, discount, takeout
 * and delivery settings, address and running counters, each with a plain getter and setter. Most
 * object fields start as new instances and most strings as empty, so a fresh Store can be read
 * without null checks. The exceptions are seq, state, type and category, which start null. Setters
 * keep the reference they are given, so a nested object passed in or read out is shared with the
 * caller, and changing it changes this store.
 */
package com.mivolia.chulgabang.entity.store;

import com.mivolia.chulgabang.entity.value.Telephone;

public class Store {
    /**
     * seq is a boxed Long, so null marks a store that has no number yet and is distinct from every
     * real value, including 0.
     */
    private Long seq;
    private StoreState state;
    private StoreType type;
    private boolean free = false, recommend = false;
    private Newer newer = new Newer();
    private StoreCategory category;
    private int dporder = 0;
    private String name = "";
    /**
     * Each Telephone field gets its own instance, so the two never start out as the same object.
     */
    private Telephone telephone = new Telephone(), vtelephone = new Telephone();
    private DiscountUnit immediateDiscountUnit = new DiscountUnit();
    private TakeoutInfo takeoutInfo = new TakeoutInfo();
    private DeliveryInfo deliveryInfo = new DeliveryInfo();
    private StoreAddress address = new StoreAddress();
    /**
     * All five counters start at 0 and nothing here increments them; they change only through
     * their setters.
     */
    private long callCount = 0, vcallCount = 0, orderCompleteCount = 0, reviewCount = 0, reviewReplyCount = 0;
    private int totalReviewPoint = 0;
    /**
     * These strings start empty rather than null, so callers can test them with isEmpty directly.
     */
    private String placeOfOrigin = "", logoImage = "", paperImage = "";

    /**
     * distance starts at 0, so a distance that was never set cannot be told apart from a true
     * zero.
     */
    private double distance = 0;
    private String section = "", notice = "";

    public Long getSeq() {
        return seq;
    }

    /**
     * Accepts null, which puts the store back into the state of having no number.
     */
    public void setSeq(Long seq) {
        this.seq = seq;
    }

    /**
     * Returns null for a store whose state was never set; a switch on that value would throw
     * NullPointerException.
     */
    public StoreState getState() {
        return state;
    }

    public void setState(StoreState state) {
        this.state = state;
    }

    public StoreType getType() {
        return type;
    }

    public void setType(StoreType type) {
        this.type = type;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * Returns the shared Newer, so calling setOngoing on it changes this store directly.
     */
    public Newer getNewer() {
        return newer;
    }

    public void setNewer(Newer newer) {
        this.newer = newer;
    }

    public StoreCategory getCategory() {
        return category;
    }

    public void setCategory(StoreCategory category) {
        this.category = category;
    }

    public int getDporder() {
        return dporder;
    }

    public void setDporder(int dporder) {
        this.dporder = dporder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Telephone getTelephone() {
        return telephone;
    }

    public void setTelephone(Telephone telephone) {
        this.telephone = telephone;
    }

    public Telephone getVtelephone() {
        return vtelephone;
    }

    public void setVtelephone(Telephone vtelephone) {
        this.vtelephone = vtelephone;
    }

    public DiscountUnit getImmediateDiscountUnit() {
        return immediateDiscountUnit;
    }

    public void setImmediateDiscountUnit(DiscountUnit immediateDiscountUnit) {
        this.immediateDiscountUnit = immediateDiscountUnit;
    }

    /**
     * Returns the live TakeoutInfo; its canDiscount and calculateDiscountPrice read whatever on
     * flag and discount unit it holds at call time.
     */
    public TakeoutInfo getTakeoutInfo() {
        return takeoutInfo;
    }

    public void setTakeoutInfo(TakeoutInfo takeoutInfo) {
        this.takeoutInfo = takeoutInfo;
    }

    /**
     * Returns the live DeliveryInfo, so calculateExtraDelvPrice uses its current charge and
     * threshold at the moment of the call.
     */
    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public StoreAddress getAddress() {
        return address;
    }

    public void setAddress(StoreAddress address) {
        this.address = address;
    }

    public long getCallCount() {
        return callCount;
    }

    public void setCallCount(long callCount) {
        this.callCount = callCount;
    }

    public long getVcallCount() {
        return vcallCount;
    }

    public void setVcallCount(long vcallCount) {
        this.vcallCount = vcallCount;
    }

    public long getOrderCompleteCount() {
        return orderCompleteCount;
    }

    public void setOrderCompleteCount(long orderCompleteCount) {
        this.orderCompleteCount = orderCompleteCount;
    }

    public long getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(long reviewCount) {
        this.reviewCount = reviewCount;
    }

    public long getReviewReplyCount() {
        return reviewReplyCount;
    }

    public void setReviewReplyCount(long reviewReplyCount) {
        this.reviewReplyCount = reviewReplyCount;
    }

    public int getTotalReviewPoint() {
        return totalReviewPoint;
    }

    public void setTotalReviewPoint(int totalReviewPoint) {
        this.totalReviewPoint = totalReviewPoint;
    }

    public String getPlaceOfOrigin() {
        return placeOfOrigin;
    }

    public void setPlaceOfOrigin(String placeOfOrigin) {
        this.placeOfOrigin = placeOfOrigin;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getPaperImage() {
        return paperImage;
    }

    public void setPaperImage(String paperImage) {
        this.paperImage = paperImage;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
