package com.ellavik.conf;

import com.ellavik.main.LmController;
import com.ellavik.main.LicenseManager;
import com.ellavik.util.CurrencyFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One way of paying for a licence type (a paym entry). The id names the method: 3 premium SMS,
 * 4 credit card, 20 OXI SMS and 21 OxiCash. The price is the fixed price when one is set (already
 * in the country's currency), else the price of the operator's price category (premium SMS, also
 * local), otherwise the base price, which still needs conversion.
 */
public class PayMode {

    private int id;

    private int dispOrder;

    private boolean selected;

    private int priceCategory;

    private String basePrice;

    private String fixedPrice;

    public PayMode() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    /** Whether this pay mode is the preselected entry of the list. */
    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /** The id of the operator's price category used for premium SMS. */
    public int getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    /**
     * The price as an integer string in minor units: the fixed price when set, else the
     * operator's price-category price, otherwise the base price.
     */
    public String getPrice() {
        if (fixedPrice != null) {
            return fixedPrice;
        }
        PriceCategory category = getOperatorCategory();
        return category != null ? String.valueOf(category.getPrice()) : basePrice;
    }

    /** True when the price is the base price, which still needs currency conversion. */
    public boolean isBasePrice() {
        return fixedPrice == null && getOperatorCategory() == null;
    }

    /**
     * False for a premium-SMS pay mode (one with a price category and no fixed price) whose
     * operator price is not in force: it cannot be paid, so it has no price.
     */
    public boolean hasPrice() {
        return fixedPrice != null || priceCategory == 0 || getOperatorCategory() != null;
    }

    /** The operator's price category of this pay mode, or null without operator info. */
    private PriceCategory getOperatorCategory() {
        LicenseManager manager = LmController.getLicenseManager();
        if (priceCategory == 0 || manager.getOprInfo() == null) {
            return null;
        }
        return manager.getPriceCategory(priceCategory);
    }

    /** The price for display: a base price is converted, a fixed price is shown as it is. */
    public String getFormattedPrice() {
        CurrencyFormatter formatter = new CurrencyFormatter();
        if (isBasePrice()) {
            return formatter.formatCurrency(getPrice(), null, null);
        }
        return formatter.formatCurrWithOutConv(getPrice(), null);
    }

    public static PayMode fromDataStream(DataInputStream dis) throws IOException {
        PayMode payMode = new PayMode();
        payMode.id = dis.readInt();
        payMode.dispOrder = dis.readInt();
        payMode.selected = dis.readBoolean();
        payMode.priceCategory = dis.readInt();
        payMode.basePrice = StreamText.read(dis);
        payMode.fixedPrice = StreamText.read(dis);
        return payMode;
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        dos.writeInt(id);
        dos.writeInt(dispOrder);
        dos.writeBoolean(selected);
        dos.writeInt(priceCategory);
        StreamText.write(dos, basePrice);
        StreamText.write(dos, fixedPrice);
    }
}
