package com.ellavik.conf;

import com.ellavik.PurchaseItem;
import com.ellavik.util.CurrencyFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One licence type of the configuration (an lt entry) with its pay modes. The id names the kind:
 * 0 periodic, 2 full, 3 per content, 4 trial and 100 licence code. The period is licLength units
 * of periodType (1 hours, 2 minutes, 3 days). The item id is the position in the sorted list of
 * licence types.
 */
public class LicenseType implements PurchaseItem {

    private int id;

    private int itemId;

    private int dispOrder;

    private boolean selected;

    private boolean serverBased;

    private boolean autoClient;

    private boolean subscription;

    private int licLength;

    private int periodType;

    private int contentId;

    private String unsubsUrl;

    private PayMode[] payModes;

    public LicenseType() {
    }

    public int getId() {
        return id;
    }

    public void setLicenseId(int id) {
        this.id = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    /** Whether this licence type is the preselected entry of the list. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the trial is granted by the server. */
    public boolean isServerBased() {
        return serverBased;
    }

    public void setServerBased(boolean serverBased) {
        this.serverBased = serverBased;
    }

    /** Whether the client trial starts by itself. */
    public boolean isAutoClient() {
        return autoClient;
    }

    public void setAutoClient(boolean autoClient) {
        this.autoClient = autoClient;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public int getLicLength() {
        return licLength;
    }

    public void setLicLength(int licLength) {
        this.licLength = licLength;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setUnsubsUrl(String unsubsUrl) {
        this.unsubsUrl = unsubsUrl;
    }

    public PayMode[] getPayModes() {
        return payModes;
    }

    /**
     * Keeps the pay modes sorted by ascending display order; empty slots go to the end. The pay
     * modes are later chosen by their position, so they are sorted only here.
     */
    public void setPayModes(PayMode[] payModes) {
        for (int i = 1; i < payModes.length; i++) {
            PayMode payMode = payModes[i];
            int j = i - 1;
            while (j >= 0 && payMode != null
                    && (payModes[j] == null || payModes[j].getDispOrder() > payMode.getDispOrder())) {
                payModes[j + 1] = payModes[j];
                j--;
            }
            payModes[j + 1] = payMode;
        }
        this.payModes = payModes;
    }

    /** The pay mode at the given position, or null when there is none. */
    public PayMode getPayMode(int index) {
        if (payModes == null || index < 0 || index >= payModes.length) {
            return null;
        }
        return payModes[index];
    }

    /** The first pay mode with the given id, or null. */
    public PayMode getPayModeById(int payModeId) {
        for (int i = 0; i < payModes.length; i++) {
            if (payModes[i] != null && payModes[i].getId() == payModeId) {
                return payModes[i];
            }
        }
        return null;
    }

    /**
     * The price of the pay mode with the lowest price value, or "0" when no pay mode has a
     * price.
     */
    public String getLowestPrice() {
        PayMode payMode = getLowestPayMode();
        return payMode == null ? "0" : payMode.getPrice();
    }

    public String getItemDescription() {
        return toString(false);
    }

    /** The lowest price, formatted for display. */
    public String getItemPrice() {
        PayMode payMode = getLowestPayMode();
        if (payMode == null) {
            return new CurrencyFormatter().formatCurrWithOutConv("0", null);
        }
        return payMode.getFormattedPrice();
    }

    /**
     * The name of the licence type shown to the user. The flag is not used; every caller passes
     * false.
     */
    public String toString(boolean flag) {
        switch (id) {
        case 0:
            return (subscription ? "Subscription: " : "Periodic license: ") + periodToString(flag);
        case 2:
            return "Full license";
        case 3:
            return "Content license";
        case 4:
            return "Trial: " + periodToString(flag);
        case 100:
            return "License code";
        default:
            return "License " + id;
        }
    }

    /**
     * The licence period as text, for example "30 days" or "2 hours". An unknown period type
     * counts in days. The flag is not used; every caller passes false.
     */
    public String periodToString(boolean flag) {
        if (periodType == 1) {
            return licLength + (licLength == 1 ? " hour" : " hours");
        }
        if (periodType == 2) {
            return licLength + (licLength == 1 ? " minute" : " minutes");
        }
        return getPeriodicLicStr(licLength, flag);
    }

    /**
     * The period of a periodic licence as text, for example "30 days". The flag is not used;
     * every caller passes false.
     */
    public static String getPeriodicLicStr(int days, boolean flag) {
        return days + (days == 1 ? " day" : " days");
    }

    /**
     * The pay mode whose price has the lowest value in the currency in use (a base price is
     * converted first), or null when none has a price. A premium-SMS mode whose operator price
     * is not in force has none, nor has pay mode 3 on a subscription of type 0 with more than one
     * pay mode, as the pay-mode list never offers it there.
     */
    private PayMode getLowestPayMode() {
        PayMode lowest = null;
        long lowestPrice = 0;
        for (int i = 0; i < payModes.length; i++) {
            if (payModes[i] == null || !payModes[i].hasPrice()
                    || (payModes[i].getId() == 3 && id == 0 && subscription && payModes.length > 1)) {
                continue;
            }
            String price = payModes[i].getPrice();
            if (price == null || price.length() == 0) {
                continue;
            }
            long value = payModes[i].isBasePrice() ? new CurrencyFormatter().convertCurrency(price)
                    : Long.parseLong(price);
            if (lowest == null || value < lowestPrice) {
                lowest = payModes[i];
                lowestPrice = value;
            }
        }
        return lowest;
    }

    public static LicenseType fromDataStream(DataInputStream dis) throws IOException {
        LicenseType type = new LicenseType();
        type.id = dis.readInt();
        type.itemId = dis.readInt();
        type.dispOrder = dis.readInt();
        type.selected = dis.readBoolean();
        type.serverBased = dis.readBoolean();
        type.autoClient = dis.readBoolean();
        type.subscription = dis.readBoolean();
        type.licLength = dis.readInt();
        type.periodType = dis.readInt();
        type.contentId = dis.readInt();
        type.unsubsUrl = StreamText.read(dis);
        type.payModes = new PayMode[dis.readInt()];
        for (int i = 0; i < type.payModes.length; i++) {
            if (dis.readBoolean()) {
                type.payModes[i] = PayMode.fromDataStream(dis);
            }
        }
        return type;
    }

    /**
     * Writes the fields in the order fromDataStream reads them. Each pay-mode slot starts with a
     * presence flag, since a slot is empty when the configuration lists fewer pay modes than it
     * announces.
     */
    public void toDataStream(DataOutputStream dos) throws IOException {
        dos.writeInt(id);
        dos.writeInt(itemId);
        dos.writeInt(dispOrder);
        dos.writeBoolean(selected);
        dos.writeBoolean(serverBased);
        dos.writeBoolean(autoClient);
        dos.writeBoolean(subscription);
        dos.writeInt(licLength);
        dos.writeInt(periodType);
        dos.writeInt(contentId);
        StreamText.write(dos, unsubsUrl);
        dos.writeInt(payModes.length);
        for (int i = 0; i < payModes.length; i++) {
            dos.writeBoolean(payModes[i] != null);
            if (payModes[i] != null) {
                payModes[i].toDataStream(dos);
            }
        }
    }
}
