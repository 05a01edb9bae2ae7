/*
 * Lists the ways a job map can be started. Each constant has a display label, a non-deterministic
 * flag and two factories for its execution configuration: one for a new job map, and one that
 * restores the configuration from an XML element. The calendar triggers, SINGLE to MONTHLY, each
 * build their own config class. URL_CALL ties its config to the job map's element ID. The server
 * start and stop triggers share DefaultExecutionConfig and pass the constant itself. MANUALLY has
 * no configuration, and both of its factories throw. getTriggerForExecutionGroupType picks which
 * triggers a group kind offers.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.DailyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.DefaultExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.MonthlyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.SingleExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.UrlExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.WeeklyExecutionConfig;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.ArrayUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public enum JobExecutionTrigger {
  SINGLE(UIText.DE("einmalig"), false) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      return new SingleExecutionConfig();
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new SingleExecutionConfig(element);
    }
  },
  DAILY(UIText.DE("täglich"), false) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      return new DailyExecutionConfig();
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new DailyExecutionConfig(element);
    }
  },
  WEEKLY(UIText.DE("wöchentlich"), false) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      return new WeeklyExecutionConfig();
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new WeeklyExecutionConfig(element);
    }
  },
  MONTHLY(UIText.DE("monatlich"), false) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      return new MonthlyExecutionConfig();
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new MonthlyExecutionConfig(element);
    }
  },
  URL_CALL(UIText.DE("durch URL-Aufruf"), true) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      // A new URL config receives the job map's element ID, tying it to that node. The XML variant
      // reads its state from the element instead.
      return new UrlExecutionConfig(element.getElementID());
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new UrlExecutionConfig(element);
    }
  },
  SERVER_STARTUP(UIText.DE("nach Start des Servers"), true) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      // Passing this lets the shared config class record which trigger it belongs to.
      // SERVER_STARTUP and SERVER_SHUTDOWN differ only in this argument.
      return new DefaultExecutionConfig(this);
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new DefaultExecutionConfig(this, element);
    }
  },
  SERVER_SHUTDOWN(UIText.DE("vor Beenden des Servers"), true) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      return new DefaultExecutionConfig(this);
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      return new DefaultExecutionConfig(this, element);
    }
  },
  /**
   * This is the only constant whose label comes from a GLOBAL text key instead of a German
   * literal.
   */
  MANUALLY(UIText.GLOBAL("manually"), true) {
    @Override
    public AbstractJobMapExecutionConfig createConfig(JobMapElement element) {
      // Both factories throw UnsupportedOperationException, so callers must handle MANUALLY before
      // they create or load a config.
      throw new UnsupportedOperationException("snh: createConfig should not be used for manually execution trigger");
    }

    @Override
    public AbstractJobMapExecutionConfig createConfig(LNElement element) {
      throw new UnsupportedOperationException("snh: createConfig should not be used for manually execution trigger");
    }
  };
  private final UIText name;
  /**
   * True for exactly the four constants that isTimeTriggered rejects: URL_CALL, SERVER_STARTUP,
   * SERVER_SHUTDOWN and MANUALLY.
   */
  private final boolean nonDeterministic;

  JobExecutionTrigger(@NotNull UIText name, boolean nonDeterministic) {
    this.name = name;
    this.nonDeterministic = nonDeterministic;
  }

  public static boolean isTimeTriggered(JobExecutionTrigger trigger) {
    // Returns false for the four non-calendar triggers and for null.
    return trigger == SINGLE || trigger == DAILY || trigger == WEEKLY || trigger == MONTHLY;
  }

  public static JobExecutionTrigger[] getTriggerForExecutionGroupType(JobExecutionGroupType type) {
    // The base list leaves out SERVER_SHUTDOWN and MANUALLY, and MANUALLY is never returned. For
    // example, PARALLEL yields these six triggers in this order.
    JobExecutionTrigger[] triggers = new JobExecutionTrigger[] { SINGLE, DAILY, WEEKLY, MONTHLY, URL_CALL, SERVER_STARTUP };
    // exclusive group supports server shutdown-trigger
    if (type == JobExecutionGroupType.EXCLUSIVE) {
      // Exclusive groups get SERVER_SHUTDOWN appended at the end, giving seven triggers. The empty
      // array sets the type of the returned array.
      triggers = (JobExecutionTrigger[]) ArrayUtil.addToArray(triggers, JobExecutionTrigger.SERVER_SHUTDOWN,
                                                              new JobExecutionTrigger[0]);
    }
    return triggers;
  }

  @Override
  public String toString() {
    // Returns the localized label rather than the constant name. Code that persists a trigger
    // should use name(), not toString().
    return DisplayDataFormatContextManager.toDisplayString((Data) name);
  }

  public abstract AbstractJobMapExecutionConfig createConfig(JobMapElement element);

  public abstract AbstractJobMapExecutionConfig createConfig(LNElement element);

  public UIText getName() {
    return name;
  }

  public boolean isNonDeterministic() {
    return nonDeterministic;
  }

}
