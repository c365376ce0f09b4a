/*
 * Reads a license configuration XML stream event by event through the parser inherited from
 * XmlElementReader and fills a LicenseAppConfig, which getConfig returns afterwards. parse walks
 * the top-level elements by name and hands each license type to readLicenseType. It picks a
 * country through applyCountry and currencies through applyCurrency. The device SMSC and a table
 * of country-to-currency codes, captured in the constructor, steer which country entry is chosen.
 * Later sections read what earlier ones stored: fixed_price compares against the chosen country's
 * currency, and lic_types resolves fixed price ids from fixed_price, so element order in the
 * document matters.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.FixedPrice;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.PayMode;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Parses the license configuration XML document and builds a {@link LicenseAppConfig} from it.
 */
final class ConfigParser extends XmlElementReader {
  /**
   * Set only when file_ver text is "2", and cleared again when file_ver or cont_ver text does not
   * match; getConfig returns whatever is left here.
   */
  private LicenseAppConfig parsedConfig;
  /**
   * Name of the element last peeked; readLicenseType overwrites it too, so parse re-reads it from
   * each new event instead of relying on it across calls.
   */
  private String currentTag;
  /**
   * Filled by the fixed_price section with, for each fp id, the price of the fc child matching the
   * chosen country's currency; readLicenseType looks pay mode fprid values up here.
   */
  private FixedPrice fixedPrices;
  /**
   * Taken from the device once; when non-null, country entries are matched by its leading
   * characters, and when null the device's default country is used instead.
   */
  private String smsc;
  private String euroCode;
  private String usdCode;
  /**
   * Country code to currency code; applyCountry only checks whether an entry's c3 is a key, to
   * decide whether to park the first such entry as a temporary country.
   */
  private Hashtable countryCurrencies;
  /**
   * The three flags accumulate across applyCurrency calls as the configured, euro and USD rates
   * are found; curr_conv stops scanning once all are set.
   */
  private boolean hasCurrency;
  private boolean hasEuro;
  private boolean hasUsd;
  /**
   * True until applyCountry parks one entry as the temporary country; after that, the next
   * SMSC-matching entry is accepted as the country.
   */
  private boolean firstCountryPending;

  public ConfigParser(XmlParser parser) {
    super(parser);
    euroCode = "EUR";
    usdCode = "USD";
    countryCurrencies = new Hashtable(6);
    hasCurrency = false;
    hasEuro = false;
    hasUsd = false;
    firstCountryPending = true;
    // The SMSC is read once here, so every country decision in parse uses the same value.
    DeviceCapabilityIntf detector = DeviceAdapterFactory.getDeviceCapabilityDetector();
    smsc = detector.getSMSC();
    // Only these four codes are keys; applyCountry tests key presence and never reads the mapped
    // currency values.
    countryCurrencies.put("US", "USD");
    countryCurrencies.put("CA", "USD");
    countryCurrencies.put("RU", "EUR");
    countryCurrencies.put("KZ", "EUR");
  }

  /**
   * Peeks each event and dispatches on the element name, letting each branch consume its own
   * element; unrecognized events are read and dropped so the loop keeps advancing. It ends at an
   * event of type 8, or returns early when a version check fails.
   */
  public final void parse() throws IOException {
    // A fresh price table per call, so lic_types can only resolve ids from a fixed_price section
    // earlier in the same document.
    fixedPrices = new FixedPrice();
    String tagCurrConv = "curr_conv";
    String tagFileVer = "file_ver";
    String tagFixedPrice = "fixed_price";
    while (true) {
      ParseEvent event = parser.peek();
      if (event.getType() == 8) {
        break;
      }
      if (event.getType() == 64) {
        currentTag = event.getName();
        if (tagFileVer.equals(currentTag)) {
          String fileVer = readText();
          // Only version "2" creates the config; any other value, including absent text, clears it
          // and ends the parse, so getConfig returns null.
          if ("2".equals(fileVer)) {
            parsedConfig = new LicenseAppConfig();
            parsedConfig.setSMSC(smsc);
            parsedConfig.setFileVer(fileVer);
            continue;
          }
          parsedConfig = null;
          return;
        }
        if ("cont_ver".equals(currentTag)) {
          String contVer = readText();
          // Only content version "01.00.00" is accepted; any other value drops the config and ends
          // the parse, like a rejected file_ver.
          if ("01.00.00".equals(contVer)) {
            parsedConfig.setContentVer(contVer);
            continue;
          }
          parsedConfig = null;
          return;
        }
        if ("exp_date".equals(currentTag)) {
          parsedConfig.setExpiryDate(readText());
          continue;
        }
        if ("rid".equals(currentTag)) {
          String rid = readText();
          // An absent or empty rid defaults to "001".
          if (rid == null || rid.length() == 0) {
            rid = "001";
          }
          parsedConfig.setRID(rid);
          continue;
        }
        // aid and did are consumed as a whole and their text ignored.
        if ("aid".equals(currentTag)) {
          readText();
          continue;
        }
        if ("did".equals(currentTag)) {
          readText();
          continue;
        }
        if ("upd_url".equals(currentTag)) {
          parsedConfig.setUpdateUrl(readText());
          continue;
        }
        if ("tc_url".equals(currentTag)) {
          parsedConfig.setAgreementUrl(readText());
          continue;
        }
        if ("cc_memory".equals(currentTag)) {
          parsedConfig.setCcmSupported(readText());
          continue;
        }
        if ("ccm_visibility".equals(currentTag)) {
          parsedConfig.setCcmVisible(readText());
          continue;
        }
        if ("ccm_preselect".equals(currentTag)) {
          parsedConfig.setCcmSelected(readText());
          continue;
        }
        if ("cc_pgurl".equals(currentTag)) {
          parsedConfig.setPgwUrl(readText());
          continue;
        }
        if ("cc_lmurl".equals(currentTag)) {
          parsedConfig.setServerUrl(readText());
          continue;
        }
        // Scans c entries of up to six fields, c1 to c6, handing each to applyCountry until it
        // returns false. The field variables persist between entries, so a field missing from one
        // entry keeps the previous entry's value.
        if ("countrydetails".equals(currentTag)) {
          String country1 = null;
          String country2 = null;
          String country3 = null;
          String country4 = null;
          String country5 = null;
          String country6 = null;
          boolean keepReading = true;
          String imsi = null;
          String mcc = null;
          String tagCountryEntry = "c";
          String tagCountryDetails = "countrydetails";
          DeviceCapabilityIntf detector = DeviceAdapterFactory.getDeviceCapabilityDetector();
          imsi = detector.getIMSI();
          // The mobile country code is the first three IMSI characters when an IMSI is present,
          // e.g. "404451234567890" gives "404"; otherwise the detector reports it directly.
          if (imsi != null && imsi.trim().length() != 0) {
            mcc = imsi.substring(0, 3);
          } else {
            mcc = detector.getMCC();
          }
          String defaultCountry = null;
          // A default country is fetched only when there is no SMSC to match entries against.
          if (smsc == null) {
            defaultCountry = detector.getDefaultCountry();
          }
          // Consumes the countrydetails event itself so the loop below starts inside the list.
          ParseEvent peekEvent = parser.read();
          while (keepReading) {
            peekEvent = parser.read();
            if (keepReading && (tagCountryEntry.equals(peekEvent.getName())) && peekEvent.getType() == 64) {
              // Collects child fields until the type 16 event named c; readText consumes each
              // known child, and any other event is read into peekEvent so the exit test can see
              // it.
              while (!(tagCountryEntry.equals(peekEvent.getName())) || !(peekEvent.getType() == 16)) {
                String childTag = parser.peek().getName();
                if ("c1".equals(childTag)) {
                  country1 = readText();
                } else if ("c2".equals(childTag)) {
                  country2 = readText();
                } else if ("c3".equals(childTag)) {
                  country3 = readText();
                } else if ("c4".equals(childTag)) {
                  country4 = readText();
                } else if ("c6".equals(childTag)) {
                  country6 = readText();
                } else if ("c5".equals(childTag)) {
                  country5 = readText();
                } else {
                  peekEvent = parser.read();
                }
              }
              // With an SMSC, only entries whose c1 is a prefix of it are offered; without one,
              // every entry is offered as long as a default country exists.
              if (smsc != null && country1 != null && matchesSmscPrefix(country1)) {
                keepReading = applyCountry(country1, country2, country3, country4, country5,
                    country6, mcc, defaultCountry);
              } else if (smsc == null && defaultCountry != null) {
                keepReading = applyCountry(country1, country2, country3, country4, country5,
                    country6, mcc, defaultCountry);
              }
            }
          }
          // skip the remaining entries up to the end of the country list
          while (!keepReading) {
            if (!(tagCountryDetails.equals(peekEvent.getName())) || !(peekEvent.getType() == 16)) {
              peekEvent = parser.read();
            } else {
              break;
            }
          }
          continue;
        }
        // For each fp entry, keeps the text of the fc child whose first attribute equals the
        // chosen country's currency and skips other fc children. A section whose closing event
        // follows its start at once is consumed and left empty.
        if (tagFixedPrice.equals(currentTag)) {
          parser.read();
          String tagFp = "fp";
          ParseEvent peekEvent = parser.peek();
          if ("fixed_price".equals(peekEvent.getName()) && peekEvent.getType() == 16) {
            parser.read();
            continue;
          }
          while (true) {
            peekEvent = parser.peek();
            if (peekEvent.getType() == 16 && peekEvent.getName().equals("fixed_price")) {
              break;
            }
            if (peekEvent.getType() == 64 && tagFp.equals(peekEvent.getName())) {
              // The fp id is taken from the element's first attribute by position, not by name.
              String fpId = peekEvent.getAttribute(0).getValue();
              ParseEvent innerEvent = parser.peek();
              while (innerEvent.getType() != 16 || !innerEvent.getName().equals("fp")) {
                if ("fc".equals(innerEvent.getName()) && innerEvent.getType() == 64) {
                  ParseEvent fcEvent = parser.read();
                  // Compares against the country chosen in countrydetails, so that section has to
                  // appear before fixed_price.
                  if (fcEvent.getAttribute(0).getValue().equals(
                      parsedConfig.getCountry().getCountryCurrency())) {
                    ParseEvent fcTextEvent = parser.read();
                    fixedPrices.setPrice(fpId, fcTextEvent.getText());
                  } else {
                    parser.read();
                  }
                } else {
                  parser.read();
                }
                innerEvent = parser.peek();
              }
            }
            // Consumes the closing fp after the inner loop, or any non-fp event otherwise.
            parser.read();
          }
          continue;
        }
        // lc sizes the license type array and each lt is read by readLicenseType, so lt entries
        // have to come after lc and number at most its value.
        if ("lic_types".equals(currentTag)) {
          parser.read();
          parser.skip();
          LicenseTypeBasicInfo basicInfo = new LicenseTypeBasicInfo();
          LicenseType[] licenseTypes = new LicenseType[0];
          int licenseTypeIndex = 0;
          while (true) {
            ParseEvent event2 = parser.peek();
            if (event2.getType() == 16 && "lic_types".equals(event2.getName())) {
              break;
            }
            currentTag = event2.getName();
            if ("lc".equals(currentTag)) {
              licenseTypes = new LicenseType[Integer.parseInt(readText())];
            } else if ("aota".equals(currentTag)) {
              basicInfo.setAOTA(Integer.parseInt(readText()));
            } else if ("attempts".equals(currentTag)) {
              basicInfo.setAttempts(Integer.parseInt(readText()));
            } else if ("lt".equals(currentTag)) {
              licenseTypes[licenseTypeIndex] = readLicenseType();
              // Item ids follow document order: the first lt gets 0, the second 1, and so on.
              licenseTypes[licenseTypeIndex].setItemId(licenseTypeIndex);
              licenseTypeIndex++;
            } else {
              parser.read();
            }
          }
          parsedConfig.setLicenseTypeBasicInfo(basicInfo);
          parsedConfig.setLicenseTypes(licenseTypes);
          continue;
        }
        // Scans ci entries, where ci1 is the currency code and ci3 is parsed as an integer,
        // storing the configured, euro, USD and temporary-country currencies. It stops early once
        // applyCurrency reports everything found, otherwise at the closing curr_conv.
        if (tagCurrConv.equals(currentTag)) {
          ParseEvent event2 = parser.read();
          String tagCi1 = null;
          String tagCi2 = null;
          String tagCi3 = null;
          String tagCi4 = null;
          String targetCurrency = parsedConfig.getCurrName();
          boolean noCountryYet = true;
          String cntryCurrName = null;
          // A temporary country parked by applyCountry adds its currency to those that must be
          // found before the scan may stop.
          if (parsedConfig.getTempCntry() != null) {
            noCountryYet = false;
            cntryCurrName = parsedConfig.getTempCntry().getCountryCurrency();
          }
          boolean hasBeenSet = false;
          while (!"curr_conv".equals(event2.getName()) || !(event2.getType() == 16)) {
            event2 = parser.read();
            if ("ci".equals(event2.getName()) && event2.getType() == 64) {
              while (!"ci".equals(event2.getName()) || !(event2.getType() == 16)) {
                String tag = parser.peek().getName();
                if ("ci1".equals(tag)) {
                  tagCi1 = readText();
                } else if ("ci2".equals(tag)) {
                  tagCi2 = readText();
                } else if ("ci3".equals(tag)) {
                  tagCi3 = readText();
                } else if ("ci4".equals(tag)) {
                  tagCi4 = readText();
                } else {
                  event2 = parser.read();
                }
              }
              // Only entries for one of the wanted codes reach applyCurrency; the four branches
              // make the same call and differ only in their condition.
              if (targetCurrency.equals(tagCi1)) {
                hasBeenSet = applyCurrency(tagCi1, tagCi2, tagCi3, tagCi4, targetCurrency,
                    cntryCurrName, noCountryYet);
              } else if (euroCode.equals(tagCi1)) {
                hasBeenSet = applyCurrency(tagCi1, tagCi2, tagCi3, tagCi4, targetCurrency,
                    cntryCurrName, noCountryYet);
              } else if (usdCode.equals(tagCi1)) {
                hasBeenSet = applyCurrency(tagCi1, tagCi2, tagCi3, tagCi4, targetCurrency,
                    cntryCurrName, noCountryYet);
              } else if (!noCountryYet && cntryCurrName.equals(tagCi1)) {
                hasBeenSet = applyCurrency(tagCi1, tagCi2, tagCi3, tagCi4, targetCurrency,
                    cntryCurrName, noCountryYet);
              }
              // hasBeenSet is recomputed for every matching entry, so the loop stops only when a
              // single call sees all conditions met.
              if (hasBeenSet) {
                break;
              }
            }
          }
          continue;
        }
        parser.read();
        continue;
      }
      parser.read();
    }
  }

  /**
   * Reads one lt element: its id attribute, an optional isSubs flag, scalar children and a
   * payc-sized array of paym pay modes, then consumes the closing lt. Numeric children go through
   * Integer.parseInt, so non-numeric text throws NumberFormatException out of parse.
   */
  private LicenseType readLicenseType() throws IOException {
    parser.skip();
    String tagLt = "lt";
    LicenseType licenseType;
    Hashtable attrs = readAttributes();
    licenseType = new LicenseType();
    licenseType.setLicenseId(Integer.parseInt((String) attrs.get("id")));
    PayMode[] payModes = new PayMode[0];
    int payModeIndex = 0;

    boolean isSubscrb = false;
    try {
      // Only the exact text "1" marks a subscription; absent, blank or other values leave it
      // false, and any exception here is swallowed.
      String isSubsStr = (String) attrs.get("isSubs");
      if (isSubsStr != null && isSubsStr.trim().length() > 0) {
        if (isSubsStr.equals("1")) {
          isSubscrb = true;
        }
      }
    } catch (Exception e) {
    }
    licenseType.setSubscription(isSubscrb);

    while (true) {
      ParseEvent event = parser.peek();
      if (event.getType() == 16 && tagLt.equals(event.getName())) {
        break;
      }
      currentTag = event.getName();
      if ("dord".equals(currentTag)) {
        licenseType.setDispOrder(Integer.parseInt(readText()));
      } else if ("prs".equals(currentTag)) {
        licenseType.setSelected(LicenseAppConfig.parseFlag(readText()));
      } else if ("sb".equals(currentTag)) {
        licenseType.setServerBased(LicenseAppConfig.parseFlag(readText()));
      } else if ("acli".equals(currentTag)) {
        licenseType.setAutoClient(LicenseAppConfig.parseFlag(readText()));
      } else if ("len".equals(currentTag)) {
        licenseType.setLicLength(Integer.parseInt(readText()));
      } else if ("ptype".equals(currentTag)) {
        licenseType.setPeriodType(Integer.parseInt(readText()));
      } else if ("cid".equals(currentTag)) {
        licenseType.setContentId(Integer.parseInt(readText()));
      } else if ("unsurl".equals(currentTag)) {
        licenseType.setUnsubsUrl(readText());
      } else if ("payc".equals(currentTag)) {
        // payc sizes the pay mode array, so it has to come before the paym entries, which fill it
        // in order.
        payModes = new PayMode[Integer.parseInt(readText())];
      } else if ("paym".equals(currentTag)) {
        PayMode payMode = new PayMode();
        String tagPaym = "paym";
        Hashtable attrs2 = readAttributes();
        payMode.setId(Integer.parseInt((String) attrs2.get("id")));
        ParseEvent event2 = parser.peek();
        while (!tagPaym.equals(event2.getName()) || !(event2.getType() == 16)) {
          String tagVal = event2.getName();
          if ("dio".equals(tagVal)) {
            payMode.setDispOrder(Integer.parseInt(readText()));
          } else if ("pres".equals(tagVal)) {
            payMode.setIsSelected(LicenseAppConfig.parseFlag(readText()));
          } else if ("pric".equals(tagVal)) {
            payMode.setPriceCategory(Integer.parseInt(readText()));
          } else if ("bpri".equals(tagVal)) {
            payMode.setBasePrice(readText());
          } else if ("fprid".equals(tagVal)) {
            // fprid is an id into fixedPrices; when it resolves, the price text replaces the id,
            // and an unresolved id leaves the pay mode without a fixed price.
            String fpId = readText();
            if ((fpId = fixedPrices.getPrice(fpId)) != null) {
              payMode.setFixedPrice(fpId);
            }
          } else {
            parser.read();
          }
          event2 = parser.peek();
        }
        // Consumes the closing paym before the pay mode is stored.
        parser.read();
        payModes[payModeIndex] = payMode;
        payModeIndex++;
      } else {
        parser.read();
      }
    }
    // Consumes the closing lt that ended the loop.
    parser.read();
    licenseType.setPayModes(payModes);
    return licenseType;
  }

  /**
   * Returns false when this entry settles the country, ending the scan, or true to keep reading.
   * With an SMSC, an entry whose c2 contains the MCC wins with the MCC put in its place; otherwise
   * an entry whose c3 is not a countryCurrencies key, or any entry after one was parked, wins
   * unchanged. The first entry with a listed c3 is parked instead. Without an SMSC, a matching MCC
   * or a c3 equal to the default country sets the default country.
   */
  private boolean applyCountry(String country1, String country2, String country3, String country4,
      String country5, String country6, String mcc, String defaultCountry) {
    boolean keepReading = true;
    if (smsc != null && country1 != null && matchesSmscPrefix(country1)) {
      if (mcc != null) {
        if (contains(mcc, country2)) {
          keepReading = false;
          parsedConfig.setCountry(new Country(Integer.parseInt(country1), mcc, country3,
              country4, country5, country6));
        } else if ((!(countryCurrencies.containsKey(country3))) || (!firstCountryPending)) {
          keepReading = false;
          parsedConfig.setCountry(new Country(Integer.parseInt(country1), country2, country3,
              country4, country5, country6));
        } else {
          parsedConfig.setTempCountry(new Country(Integer.parseInt(country1), mcc, country3,
              country4, country5, country6));
          firstCountryPending = false;
        }
      } else if ((!(countryCurrencies.containsKey(country3))) || (!firstCountryPending)) {
        keepReading = false;
        parsedConfig.setCountry(new Country(Integer.parseInt(country1), country2, country3,
            country4, country5, country6));
      } else {
        parsedConfig.setTempCountry(new Country(Integer.parseInt(country1), mcc, country3,
            country4, country5, country6));
        firstCountryPending = false;
      }
    } else if (smsc == null && defaultCountry != null) {
      // The MCC must also be non-blank here, because contains would find an empty MCC in any list.
      if ((mcc != null) && (mcc.trim().length() > 0) && contains(mcc, country2)) {
        parsedConfig.setDefaultCountry(new Country(Integer.parseInt(country1), mcc, country3,
            country4, country5, country6));
        keepReading = false;
      } else if (country3.equals(defaultCountry)) {
        parsedConfig.setDefaultCountry(new Country(Integer.parseInt(country1), country2, country3,
            country4, country5, country6));
        keepReading = false;
      }
    }
    return keepReading;
  }

  /**
   * Records one ci entry as the configured currency, also filling euro or USD when it is one of
   * them, or else as euro or USD, plus the temporary country's currency when codes match. The
   * found flags are fields and accumulate over calls, but noCountryYet is a local copy, so with a
   * temporary country only a call matching its currency can return true.
   */
  private boolean applyCurrency(String tagCi1, String tagCi2, String tagCi3, String tagCi4,
      String targetCurrency, String cntryCurrName, boolean noCountryYet) {
    boolean hasBeenSet = false;
    if (targetCurrency.equals(tagCi1)) {
      Currency currency = new Currency(tagCi1, tagCi2, Integer.parseInt(tagCi3), tagCi4);
      parsedConfig.setCurrency(currency);
      if (euroCode.equals(tagCi1)) {
        parsedConfig.setEuroCurrency(currency);
        hasEuro = true;
      }
      if (usdCode.equals(tagCi1)) {
        parsedConfig.setUSDCurrency(currency);
        hasUsd = true;
      }
      hasCurrency = true;
    } else if (euroCode.equals(tagCi1)) {
      parsedConfig.setEuroCurrency(new Currency(tagCi1, tagCi2, Integer.parseInt(tagCi3), tagCi4));
      hasEuro = true;
    } else if (usdCode.equals(tagCi1)) {
      parsedConfig.setUSDCurrency(new Currency(tagCi1, tagCi2, Integer.parseInt(tagCi3), tagCi4));
      hasUsd = true;
    }
    if (!noCountryYet && cntryCurrName.equals(tagCi1)) {
      Currency currency = new Currency(tagCi1, tagCi2, Integer.parseInt(tagCi3), tagCi4);
      parsedConfig.setTempCurrency(currency);
      noCountryYet = true;
    }
    if (hasCurrency && hasEuro && noCountryYet && hasUsd) {
      hasBeenSet = true;
    }
    return hasBeenSet;
  }

  /**
   * True when c1 equals the first four, three, two or one characters of the SMSC; e.g. SMSC
   * "12345" matches c1 "12" at the two-character step. substring(0, 4) runs first, so the SMSC
   * needs at least four characters.
   */
  private boolean matchesSmscPrefix(String country1) {
    if (country1.equals(smsc.substring(0, 4))) {
      return true;
    }
    if (country1.equals(smsc.substring(0, 3))) {
      return true;
    }
    if (country1.equals(smsc.substring(0, 2))) {
      return true;
    }
    if (country1.equals(smsc.substring(0, 1))) {
      return true;
    }
    return false;
  }

  /**
   * Substring test: "404" is found in "404,405", and "40" also matches "404". A null list
   * throws NullPointerException.
   */
  private static boolean contains(String part, String list) {
    boolean flag = false;
    if (list.indexOf(part) >= 0) {
      flag = true;
    } else {
      flag = false;
    }
    return flag;
  }

  /**
   * Null before parse has run, or after a rejected file_ver or cont_ver.
   */
  public final LicenseAppConfig getConfig() {
    return parsedConfig;
  }

  /**
   * Returns the table field itself, so changes made by callers are seen by later parses on this
   * instance.
   */
  public final Hashtable getCountryCurrencies() {
    return countryCurrencies;
  }
}
