/*
 * Upgrades and downgrades job map XML elements between the legacy and the data-based date and time
 * encodings. On upgrade, the job map element's attributes are copied and its trigger decides
 * whether the single-run date and time are converted. Start and end dates are then filled in for
 * every trigger, each new attribute taken from its legacy counterpart or set to NIL. Child
 * elements named time gain a timeOfDayData attribute beside their legacy timeOfDay. Downgrade
 * copies attributes unchanged, except that time children get timeOfDay rebuilt from the part of
 * timeOfDayData after the first colon.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1801;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class JobMapElementConverter extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

    public JobMapElementConverter() {
        // Identifies the job map element by its fully qualified element class name.
        super("com.calnolio.common.dom.taskmanagement.elements.JobMapElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        // Copy first, because all later reads and writes work on toElement, so the legacy
        // attributes stay next to the new ones.
        copyAttributes(fromElement, toElement);

        // A job map without a trigger attribute is treated as a single run, and an unknown trigger
        // name makes valueOf throw IllegalArgumentException.
        JobExecutionTrigger trigger = JobExecutionTrigger.SINGLE;
        if (XMLUtil.containsAttribute(toElement, "trigger")) {
            trigger = JobExecutionTrigger.valueOf(XMLUtil.getString(toElement, "trigger"));
        }
        // Only the time-based triggers carry a single-run date and time to convert; URL, startup
        // and shutdown triggers skip that step.
        switch (trigger) {
            case DAILY:
            case WEEKLY:
            case MONTHLY:
            case SINGLE:
                convertSingleSchedule(toElement);
                break;
            case URL_CALL:
            case SERVER_STARTUP:
            case SERVER_SHUTDOWN:
                break;
            // Reached only by a trigger constant not listed above.
            default:
                throw new IllegalStateException("snh - unexpected trigger: " + trigger);
        }

        // Runs for every trigger, so even event-triggered jobs end up with startDate and endDate.
        convertStartEndDates(toElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext, LNElement fromElement, LNElement toElement, JobMapXMLTransformerContext context) {
        // Attributes pass through as they are; nothing is removed or re-encoded on downgrade.
        copyAttributes(fromElement, toElement);
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement fromElement, JobMapXMLTransformerContext context) {
        /*
         * convert TOD to TOD_DATA if needed
         */
        if (fromElement.getName().equals("time")) {
            // Only the time element's attributes are carried into the returned element; the legacy
            // timeOfDay is kept and timeOfDayData is added beside it.
            LNElement executionTime = new LNElement(fromElement.getName());
            copyAttributes(fromElement, executionTime);

            // Without a legacy timeOfDay the copy is returned with no timeOfDayData.
            if (XMLUtil.containsAttribute(executionTime, "timeOfDay")) {
                String legacyTimeOfDay = XMLUtil.getString(executionTime, "timeOfDay");
                ln.base_data.time.point.TimeOfDay startTimeOfDay = LisaTimeLegacyUtil.decodeLisaTimeToTimeOfDayData(legacyTimeOfDay);
                executionTime.setAttribute("timeOfDayData", Encodings.encodeToXML(startTimeOfDay));
            }
            return executionTime;
        }

        // Every other child goes through the base conversion.
        return super.convertContentToNextVersion(fromElement, context);
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext parentContext, LNElement fromElement, JobMapXMLTransformerContext context) {
        /*
         * convert TOD_DATA to TOD if needed
         */
        if (fromElement.getName().equals("time")) {
            LNElement executionTime = new LNElement(fromElement.getName());
            copyAttributes(fromElement, executionTime);

            if (XMLUtil.containsAttribute(executionTime, "timeOfDayData")) {
                String fullTodString = XMLUtil.getString(executionTime, "timeOfDayData");
                // Example: a value 'x:abc' has its colon at index 1, so timeOfDay becomes 'abc';
                // with no colon indexOf returns -1 and substring(0) keeps the whole string.
                int startIdx = fullTodString.indexOf(":");

                if (fullTodString.length() > startIdx) {
                    String legacyTod = fullTodString.substring(startIdx + 1);
                    executionTime.setAttribute("timeOfDay", legacyTod);
                    return executionTime;
                }

                executionTime.setAttribute("timeOfDay", TimeOfDay.NIL.encode());
            }
            return executionTime;
        }

        return super.convertContentToPreviousVersion(parentContext, fromElement, context);
    }

    /**
     * Precedence for singleDate: an existing value wins, else singleDay decoded by the legacy
     * helper, else Date.NIL.
     */
    private void convertSingleSchedule(LNElement toElement) {
        if (!XMLUtil.containsAttribute(toElement, "singleDate")) {
            if (XMLUtil.containsAttribute(toElement, "singleDay")) {
                String singleDateString = XMLUtil.getString(toElement, "singleDay");
                ln.base_data.time.point.Date singleDate = LisaTimeLegacyUtil.decodeDayToDate(singleDateString);
                toElement.setAttribute("singleDate", Encodings.encodeToXML(singleDate));
            } else { // neither 'singleDate' nor 'singleDay' exist
                toElement.setAttribute("singleDate", Encodings.encodeToXML(Date.NIL));
            }
        }

        // Unlike singleDate, a legacy singleTime always overwrites singleTimeOfDay, even when that
        // attribute already exists; only when singleTime is absent is an existing value kept or
        // NIL set.
        if (XMLUtil.containsAttribute(toElement, "singleTime")) {
            String singleTimeString = XMLUtil.getString(toElement, "singleTime");
            ln.base_data.time.point.TimeOfDay startTimeOfDay = LisaTimeLegacyUtil.decodeLisaTimeToTimeOfDayData(singleTimeString);
            toElement.setAttribute("singleTimeOfDay", Encodings.encodeToXML(startTimeOfDay));
        } else {
            if (!XMLUtil.containsAttribute(toElement, "singleTimeOfDay")) {
                toElement.setAttribute("singleTimeOfDay", Encodings.encodeToXML(TimeOfDay.NIL));
            }
        }
    }

    /**
     * Same precedence for both bounds, each on its own: keep the new attribute, else decode the
     * legacy day, else Date.NIL, so afterwards startDate and endDate are always present.
     */
    private void convertStartEndDates(LNElement toElement) {
        if (!XMLUtil.containsAttribute(toElement, "startDate")) {
            if (XMLUtil.containsAttribute(toElement, "startDay")) {
                String startDateString = XMLUtil.getString(toElement, "startDay");
                ln.base_data.time.point.Date startDate = LisaTimeLegacyUtil.decodeDayToDate(startDateString);
                toElement.setAttribute("startDate", Encodings.encodeToXML(startDate));
            } else { // neither 'startDate' nor 'startDay' exist
                toElement.setAttribute("startDate", Encodings.encodeToXML(Date.NIL));
            }
        }

        if (!XMLUtil.containsAttribute(toElement, "endDate")) {
            if (XMLUtil.containsAttribute(toElement, "endDay")) {
                String endDateString = XMLUtil.getString(toElement, "endDay");
                ln.base_data.time.point.Date endDate = LisaTimeLegacyUtil.decodeDayToDate(endDateString);
                toElement.setAttribute("endDate", Encodings.encodeToXML(endDate));
            } else { // neither 'endDate' nor 'endDay' exist
                toElement.setAttribute("endDate", Encodings.encodeToXML(Date.NIL));
            }
        }
    }
}
