/*
 * Builds alerts and a progress form through static methods for the licensing screens. Every alert
 * is a CONFIRMATION alert with no timeout, so it stays up until the user picks a command. Some
 * methods return the alert for the caller to show, while the OK/Cancel and Yes/No variants show it
 * through MicroUi.showAndReadCommand and return the command that call reports.
 */
package com.ellavik.main.ui;

import com.ellavik.conn.SecureConnection;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 *  AlertUtility: this class provides different alerts to display.
 *
 */
public class AlertUtility {

	public final static int CMD_OK_CANCEL = 1;
	public final static int CMD_YES_NO = 2;
	public final static int CMD_OK_BACK = 3;
	public final static int CMD_OK = 4;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private AlertUtility() {
	}

	public static LmForm connectingGUi(SecureConnection conn, Displayable disp, int backCmdStyle, String tempTitle, String tempText) {
		// The form depends only on fixed values: the title "License", message key "221" from
		// I18nSupport and a gauge.
		LmGauge gauge = new LmGauge(null, false, 10, 1);
		LmForm form = new LmForm("License");
		form.append(I18nSupport.getMessage("221"));
		form.append(gauge);
		return form;
	}

	public static LmAlert displayAlertWithOk(String title, String message) {
		LmAlert alert = new LmAlert(title, message, null, AlertType.CONFIRMATION);
		// Alert.FOREVER makes the alert modal, so it stays until the user chooses a command.
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MicroUi.OK);
		return alert;
	}

	public static LmAlert displayAlertWithBack(String title, String message) {
		LmAlert alert = new LmAlert(title, message, null, AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MicroUi.BACK);
		return alert;
	}

	/**
	 * The indicator and listener are optional; passing null for either just skips that step.
	 */
	public static LmAlert displayAlertWithCancel(String title, String message, LmGauge indicator, CommandListener cmdListener) {
		LmAlert alert = new LmAlert(title, message, null, AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MicroUi.CANCEL);
		if (indicator != null) {
			alert.setIndicator(indicator);
		}
		if (cmdListener != null) {
			alert.setCommandListener(cmdListener);
		}
		return alert;
	}

	public static void displayAlertInThread(String title, String message) {
		// start() returns at once, so the caller does not wait for the alert to be shown.
		new AlertThread(title, message).start();
	}

	public static Command displayAlertWithOkCancel(String title, String message) {
		LmAlert alert = new LmAlert(title, message, null, AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MicroUi.OK);
		alert.addCommand(MicroUi.CANCEL);
		// Returns whichever command MicroUi.showAndReadCommand reports for this alert, which
		// callers compare against MicroUi.OK or MicroUi.CANCEL.
		return MicroUi.showAndReadCommand(alert);
	}

	public static Command displayAlertWithYesNo(String title, String message) {
		LmAlert alert = new LmAlert(title, message, null, AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MicroUi.YES);
		alert.addCommand(MicroUi.NO);
		// Same flow as the OK/Cancel variant, but the reported command is compared against
		// MicroUi.YES or MicroUi.NO.
		return MicroUi.showAndReadCommand(alert);
	}

}
