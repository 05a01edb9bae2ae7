/*
 * Accumulates statistics for one Java class upload. The uploader and the upload time are fixed at
 * construction. The class count and byte total grow through the two package-private methods. The
 * result is rendered as a localized info label.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;

public class JavaClassImportInfoContainer
{
    private final Name userName;
    private final UTC uploadTime;
    /**
     * Both counters start at zero and only grow through incrementClassCount and addToTotalSize.
     */
    private Int32 classCount = Int32.valueOf(0);
    private Int64 totalSize = Int64.ZERO;

    public JavaClassImportInfoContainer(Name userName)
    {
        this.userName = userName;
        // The upload time is when this container is created, not when classes are added.
        this.uploadTime = UTC.now();
    }

    public Int32 getClassCount()
    {
        return classCount;
    }

    public Int64 getTotalSize()
    {
        return totalSize;
    }

    public Name getUserName()
    {
        return userName;
    }

    public UTC getUploadTime()
    {
        return uploadTime;
    }

    public Text getInfoLabelText()
    {
        DataFormatContext dfc = BaseLocaleManager.getDataFormatContext();
        Text formattedUploadTime = uploadTime.format(dfc);
		// The single-class wording is chosen when the count is exactly 1 and does not use %2. For
		// example, 2048 bytes in 3 classes fill %1 from 2048 / 1024 = 2 KByte and %2 with 3.
		return UIText.iif(classCount.intValue() == 1)
                .thenDE("(%1 KByte in einer Klasse am %3 von %4 geladen)")
                .otherwise("(%1 KByte in %2 Klassen am %3 von %4 geladen)")
                .param("%1", getFormattedTotalSize().toData())
                .param("%2", classCount)
                .param("%3", formattedUploadTime)
                .param("%4", userName)
                .build()
                .translate(BaseLocaleManager.getDataFormatContext());
    }

    void incrementClassCount()
    {
        // Stores a new Int32 holding count + 1 in place of the previous object.
        classCount = Int32.valueOf(classCount.intValue() + 1);
    }

    void addToTotalSize(long size)
    {
        this.totalSize = Int64.valueOf(totalSize.longValue() + size);
    }

    private FormattedNumber getFormattedTotalSize()
    {
        // Divides the byte total by 1024 to give kilobytes, so 1536 bytes become 1.5.
        return new FormattedNumber(totalSize.doubleValue() / 1024d, 2, true);
    }
}
