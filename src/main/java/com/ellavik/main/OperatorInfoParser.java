/*
 * Scans XML pull-parser events for the operator entry whose comma-separated SMSC prefixes match
 * the device SMSC and builds operatorInfo from it. parseOperator first skips forward, remembering
 * the latest mcc, until a matching smscn element or the end of opr_info. After a match it reads
 * mnc, the ox block, the category count and the price categories up to the opr end tag.
 * parseCategories builds one PriceCategory per pricc start tag, each holding a ShortCode array
 * sized by its shcc value. When nothing matches, operatorInfo is not assigned.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conf.ShortCode;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;
import com.ellavik.util.StringTokenizer;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads the operator entry whose SMSC numbers match the device SMSC and keeps
 * it for later use.
 */
final class OperatorInfoParser extends XmlElementReader {

    /**
     * Assigned only by parseOperator, and only when a matching entry was found.
     */
    OperatorInfo operatorInfo;
    /**
     * Device SMSC, read once at construction; every smscn entry is tested as a prefix of it.
     */
    private String smscNumber;

    public OperatorInfoParser(XmlParser parser) {
        super(parser);
        smscNumber = DeviceAdapterFactory.getDeviceCapabilityDetector()
                .getSMSC();
    }

    /**
     * mcc keeps the value from the most recent mcc element seen before the matching smscn. oxn and
     * oxk stay the string "null" when no ox block exists. A match without an mcc or mnc makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final void parseOperator() throws IOException {
        String mcc = null;
        String mnc = null;
        String oxn = "null";
        String oxk = "null";
        String smscn = null;
        int prctgyc = 0;
        PriceCategory[] pricc = new PriceCategory[0];
        boolean oxiEnabled = false;
        boolean found = false;

        // Event types: 64 is a start tag, 16 an end tag.
        ParseEvent pe = null;
        // Each pass handles one peeked event; elements that are not recognised are consumed with
        // parser.read so the scan moves forward.
        while (!found) {
            pe = parser.peek();
            if (("opr_info".equals(pe.getName()))
                    && (pe.getType() == 16)) {
                break;
            }

            pe = parser.peek();
            if (("mcc".equals(pe.getName()))
                    && (pe.getType() == 64)) {
                mcc = (String) readAttributes().get("code");
                continue;
            }

            // SMSCNumber check for selecting correct node.
            pe = parser.peek();
            if (("smscn".equals(pe.getName()))
                    && (pe.getType() == 64)) {
                // Example: smscn "+9198,+9199" with device SMSC "+919812345" splits into two
                // tokens, and the first is a prefix, so this entry is used.
                if ((smscn = readText()) != null) {
                    boolean matched = false;
                    StringTokenizer smscnTokens = new StringTokenizer(
                            smscn, ",");
                    Vector smscnEntries = new Vector();
                    while (smscnTokens.hasMoreElements()) {
                        smscnEntries
                                .addElement(smscnTokens.nextElement());
                    }
                    for (int i = 0; i < smscnEntries.size(); i++) {
                        if (smscNumber.startsWith(smscnEntries
                                .elementAt(i).toString())) {
                            matched = true;
                            break;
                        }
                    }

                    if (matched) {
                        // Use this entry.
                        found = true;
                    }
                }
                continue;
            }
            parser.read();
        }
        // Second phase: reads the matched operator's children until the opr end tag.
        if (found) {
            while (true) {
                pe = parser.peek();
                if ((("opr".equals(pe.getName())))
                        && (pe.getType() == 16)) {
                    break;
                }

                pe = parser.peek();
                String name = pe.getName();
                // mnc is matched by name only, without checking the event type.
                if ("mnc".equals(name)) {
                    mnc = readText();
                    continue;
                }

                // The ox start tag is consumed first, then its children are read until the ox end
                // tag.
                if ("ox".equals(name)
                        && (pe.getType() == 64)) {
                    parser.read();
                    while (true) {
                        pe = parser.peek();
                        if (("ox".equals(pe.getName()))
                                && (pe.getType() == 16)) {
                            break;
                        }
                        pe = parser.peek();
                        name = pe.getName();
                        if ("oxn".equals(name)) {
                            oxn = readText();
                            // oxiEnabled is true only when an oxn element is present.
                            oxiEnabled = true;
                            continue;
                        }
                        if ("oxk".equals(name)) {
                            oxk = readText();
                            continue;
                        }
                        parser.read();
                    }
                    continue;
                }
                // prctgyc must come before pricc; otherwise parseCategories gets count 0 and
                // storing the first category throws ArrayIndexOutOfBoundsException.
                if ("prctgyc".equals(name)) {
                    prctgyc = Integer.parseInt(readText());
                    continue;
                }

                if ("pricc".equals(name)) {
                    // parseCategories stops at the opr end tag without consuming it, so the next
                    // pass here sees that tag and ends the loop.
                    pricc = this.parseCategories(prctgyc);
                    continue;
                }
                parser.read();
            }
            operatorInfo = new OperatorInfo(Integer.parseInt(mcc), smscn,
                    Integer.parseInt(mnc), pricc, oxiEnabled, oxn, oxk);
        }
    }

    /**
     * Fills at most count categories, each ID taken from the first attribute of its pricc start
     * tag. More categories than count throws ArrayIndexOutOfBoundsException.
     */
    private PriceCategory[] parseCategories(int count) throws IOException {
        int fcount = 0;
        ShortCode[] scArr = null;
        PriceCategory[] prcArr = new PriceCategory[count];

        ParseEvent event = null;
        while (true) {
            event = parser.peek();
            if (("opr".equals(event.getName()))
                    && (event.getType() == 16)) {
                break;
            }

            // Unlike the inner loops, this step consumes the event so the pricc start tag is used
            // up before its children are read.
            event = parser.read();
            String name = event.getName();
            if ("pricc".equals(name)
                    && (event.getType() == 64)) {
                int scount = 0;
                int categoryId = Integer.parseInt(event.getAttribute(0)
                        .getValue());
                while (true) {
                    event = parser.peek();
                    if (("pricc".equals(event.getName()))
                            && (event.getType() == 16)) {
                        break;
                    }

                    event = parser.peek();
                    name = event.getName();
                    // shcc must come before the sc elements because it sizes scArr; a category
                    // without shcc reuses the previous category's array.
                    if ("shcc".equals(name)) {
                        scArr = new ShortCode[Integer
                                .parseInt(readText())];
                        continue;
                    }
                    if ("sc".equals(name)
                            && (event.getType() == 64)) {
                        parser.read();
                        // scount indexes scArr, so more sc elements than the shcc value throws
                        // ArrayIndexOutOfBoundsException.
                        scArr[scount] = new ShortCode();
                        while (true) {
                            event = parser.peek();
                            if (("sc".equals(event.getName()))
                                    && (event.getType() == 16)) {
                                break;
                            }
                            event = parser.peek();
                            name = event.getName();
                            // s1 to s4 hold the short code, count, price and keyword, in that
                            // order.
                            if ("s1".equals(name)) {
                                scArr[scount].setSCode(readText());
                                continue;
                            }
                            if ("s2".equals(name)) {
                                scArr[scount].setCount(readText());
                                continue;
                            }
                            if ("s3".equals(name)) {
                                scArr[scount].setPrice(readText());
                                continue;
                            }

                            if ("s4".equals(name)) {
                                scArr[scount].setKword(readText());
                                continue;
                            }
                            parser.read();
                        }
                        scount++;
                        continue;
                    }
                    parser.read();
                }
                // End tag of the category is fired here. Consume it.
                parser.read();
                prcArr[fcount] = new PriceCategory(categoryId, scArr);
                fcount++;
                continue;
            }
            parser.read();
        }
        return prcArr;
    }
}
