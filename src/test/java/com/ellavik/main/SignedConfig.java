package com.ellavik.main;

import java.io.IOException;
import java.io.InputStreamReader;

import com.ellavik.kxml.XmlParser;

/**
 * Test helper: starts behind the config signature. The vendor-signed config file cannot be made
 * here, so the config (and its operator section) is parsed from XML by the program's own
 * ConfigParser and OperatorInfoParser and set where ConfigLoader sets it after a good signature.
 */
public final class SignedConfig {

    private SignedConfig() {
    }

    /** Parses a test resource with ConfigParser, as ConfigLoader does with the "lmcfg" section. */
    public static LicenseAppConfig parse(String resource) throws IOException {
        ConfigParser parser = new ConfigParser(new XmlParser(reader(resource)));
        parser.parse();
        return parser.getConfig();
    }

    /** Parses an operator section with OperatorInfoParser, as ConfigLoader.readSection does. */
    public static OperatorInfo parseOperator(String resource) throws IOException {
        OperatorInfoParser parser = new OperatorInfoParser(new XmlParser(reader(resource)));
        parser.parseOperator();
        return parser.operatorInfo;
    }

    /**
     * Sets the config and operator info (either may be null) on the running licence manager and
     * clears the grace flag, as a good, unexpired config does.
     */
    public static void load(String config, String operator) throws IOException {
        LicenseStore store = LmController.getConfigReader();
        store.config = config == null ? null : parse(config);
        store.operatorInfo = operator == null ? null : parseOperator(operator);
        LmController.setAppCfgUpdReq(false);
    }

    private static InputStreamReader reader(String resource) {
        return new InputStreamReader(SignedConfig.class.getResourceAsStream(resource));
    }
}
