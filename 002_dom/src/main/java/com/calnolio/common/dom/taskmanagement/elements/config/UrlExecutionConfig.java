package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Password;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link AbstractJobMapExecutionConfig} for jobs that are to be
 * triggered by a url-based request.
 */
public class UrlExecutionConfig extends AbstractJobMapExecutionConfig {

    /**
     * These are value keys only. The XML attribute names are separate literals ("userName" rather
     * than "user"), so renaming a key does not affect stored data.
     */
    public static final String USERNAME = "user";
    public static final String PASSWORD = "password";
    public static final String URL = "url";

    private String userName;
    private Password password;
    private String url;
    private UUID elementUUID;

    /**
     * Creates a new UrlExecutionConfig using the given LNElement.
     *
     * @param element the LNElement to parse
     */
    public UrlExecutionConfig(LNElement element) {
        super(JobExecutionTrigger.URL_CALL, element);
        // A NIL password is never written to XML, so on reload the attribute is missing and this
        // restores NIL. From here on password is non-null, which doValidate, doFillXMLElement and
        // setPassword rely on.
        if (this.password == null) {
            //avoid NPE. If the value doesn't change, reading/writing it yields the same result anyway.
            this.password = Password.NIL;
        }
    }

    /**
     * Creates a new UrlExecutionConfig using the given element UUID.
     *
     * @param element the element UUID identifying the mapped element this executor config triggered from
     */
    public UrlExecutionConfig(UUID element) {
        super(JobExecutionTrigger.URL_CALL);
        this.elementUUID = element;
        this.password = Password.NIL;
    }

    @NotNull
    @Override
    public List<DateTime> calculateNextExecutionDateTimes(DateTime from, DateTime until, DateTime latestExecutionDateTime) {
        // URL-triggered jobs have no scheduled times, so the result is always empty.
        return Collections.emptyList();
    }

    /**
     * Returns the URL of this config where protocol and host are stripped off,
     * only the context and relative path is included in the result. E.g.:<br>
     * "https://myhost/myContext/execute/myMappedElement" returns "/myContext/execute/myMappedElement".
     *
     * @return the URL without protocol and host
     */
    public String getUrlWithoutHostAndProtocol() {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            // A malformed URL is logged and returned unchanged, so callers can receive a string
            // that still has protocol and host.
            Logger.fatal(e);
            return url;
        }
    }

    @Override
    protected Object doGetValue(String key) {
        if (Util.equals(key, USERNAME)) {
            return userName;
        } else if (Util.equals(key, PASSWORD)) {
            return password;
        } else if (Util.equals(key, URL)) {
            return url;
        }
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext ctx, JobMapElement parent, String key, Object value) {
        if (Util.equals(key, USERNAME)) {
            setUserName(ctx, parent, (String) value);
        } else if (Util.equals(key, PASSWORD)) {
            setPassword(ctx, parent, (Password) value);
        } else if (Util.equals(key, URL)) {
            setUrl(ctx, parent, (String) value);
        } else {
            return Collections.emptyList();
        }
        return Collections.singletonList(key);
    }

    @Override
    protected boolean doUsesValue(String key) {
        return Util.equals(key, USERNAME) || Util.equals(key, PASSWORD) || Util.equals(key, URL);
    }

    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
        usedKeys.add(USERNAME);
        usedKeys.add(PASSWORD);
        usedKeys.add(URL);
    }

    @Override
    protected void doFillXMLElement(LNElement trigger) {
        if (userName != null) {
            trigger.setAttribute("userName", XMLUtil.toString(userName));
        }
        // A NIL password is left out, while user and url are left out only when null.
        if (!password.isNIL()) {
            trigger.setAttribute("password", XMLUtil.toString(password.stringValue()));
        }
        if (url != null) {
            trigger.setAttribute("url", XMLUtil.toString(url));
        }
        // Unlike the other attributes, elementUUID is written unconditionally.
        trigger.setAttribute("elementUUID", XMLUtil.toString(elementUUID));
    }

    @Override
    protected void doValidate(List<Data> validationMessages) {
        if (userName == null || userName.isEmpty()) {
            validationMessages.add(UIText.DE("Bitte geben Sie einen Benutzer an."));
        }
        // Both a NIL and an empty password are rejected.
        if (password.isNIL() || password.length() == 0) {
            validationMessages.add(UIText.DE("Bitte geben Sie ein Kennwort an."));
        }
    }

    @Override
    protected String doGetDebugDetails() {
        //don't return the password
        return "url: " + url + "\nuser: " + userName + "\n";
    }

    @Override
    protected void doInitByXMLElement(LNElement trigger) {
        if (XMLUtil.containsAttribute(trigger, "userName")) {
            userName = XMLUtil.getString(trigger, "userName");
        }
        if (XMLUtil.containsAttribute(trigger, "password")) {
            password = Password.valueOf(XMLUtil.getString(trigger, "password"));
        }
        if (XMLUtil.containsAttribute(trigger, "url")) {
            url = XMLUtil.getString(trigger, "url");
        }
        elementUUID = XMLUtil.getUUIDOrNull(trigger, "elementUUID");
    }

    /**
     * Changes the url of the job config to the given value.
     * Marks the given parent as changed if this value differs
     * from the current one.
     *
     * @param ctx    the DOMUIContext to change the value in
     * @param parent the parent that will be marked as changed
     * @param value  the new url
     */
    private void setUrl(DOMUIContext ctx, JobMapElement parent, String value) {
        if (Util.equals(url, value)) {
            return;
        }
        url = value;
        parent.changed(ctx);
    }

    private void setUserName(DOMUIContext ctx, JobMapElement parent, String value) {
        if (Util.equals(userName, value)) {
            return;
        }
        userName = value;
        parent.changed(ctx);
    }

    private void setPassword(DOMUIContext ctx, JobMapElement parent, Password value) {
        // The constructors ensure password is never null, so equals can be called on it directly.
        if (password.equals(value)) {
            return;
        }
        password = value;
        parent.changed(ctx);
    }

}
