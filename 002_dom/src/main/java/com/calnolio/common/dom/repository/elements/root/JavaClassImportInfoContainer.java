/*
 * Collects the statistics of one class upload. The number of packed classes and their total byte
 * size grow during the upload through the package-private incrementers; user name and upload time
 * are fixed when the object is created. createLNElement and the LNElement constructor round-trip
 * all four values as attributes, and getInfoLabelText renders them as the summary label.
 */
package com.calnolio.common.dom.repository.elements.root;

import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JavaClassImportInfoContainer
{
    private int classCount;
    private long totalSize;
    private final Name userName;
    private final UTC uploadTime;

    public JavaClassImportInfoContainer(Name userName)
    {
        this.userName = userName;
        // uploadClassFile creates this object before packing starts, so the recorded time is the
        // start of the upload.
        this.uploadTime = UTC.now();
    }

    public JavaClassImportInfoContainer(LNElement classInfoElement) {
        this.totalSize = XMLUtil.getLong(classInfoElement, "totalSize");
        this.classCount = XMLUtil.getInteger(classInfoElement, "classCount");
        this.userName = XMLUtil.decodeThrowIAE(Name.TYPE, classInfoElement, "userName");
        this.uploadTime = XMLUtil.decodeThrowIAE(UTC.TYPE, classInfoElement, "uploadTime");
    }

    public int getClassCount()
    {
        return this.classCount;
    }

    @NotNull
    public UIText getInfoLabelText()
    {
        // Chooses the singular wording when exactly one class was loaded. The size is shown in
        // kilobytes, e.g. 3072 bytes give 3.0 before formatting.
        return UIText.iif(this.classCount == 1)
            .thenDE("(%1 KByte in einer Klasse am %3 von %4 geladen)")
            .otherwise("(%1 KByte in %2 Klassen am %3 von %4 geladen)")
            .param("%1", getFormattedTotalSize().toData())
            .param("%2", this.classCount)
            .param("%3", (Data) this.uploadTime)
            .param("%4", (Data) this.userName)
            .build();
    }

    public LNElement createLNElement(String elementName)
    {
        LNElement classInfoElement = new LNElement(elementName);

        classInfoElement.setAttribute("totalSize", XMLUtil.toString(this.totalSize));
        classInfoElement.setAttribute("classCount", XMLUtil.toString(this.classCount));
        classInfoElement.setAttribute("userName", this.userName.encode());
        classInfoElement.setAttribute("uploadTime", this.uploadTime.encode());

        return classInfoElement;
    }

    /**
     * Package-private, so only code in this package can change the counts.
     */
    void incrementClassCount()
    {
        this.classCount++;
    }

    void addTotalSize(long size)
    {
        this.totalSize += size;
    }

    private FormattedNumber getFormattedTotalSize()
    {
        // Uses double division so that sizes under 1024 bytes keep their fraction, e.g. 512 bytes
        // give 0.5.
        return new FormattedNumber(((double) this.totalSize) / 1024, 2, true);
    }
}
