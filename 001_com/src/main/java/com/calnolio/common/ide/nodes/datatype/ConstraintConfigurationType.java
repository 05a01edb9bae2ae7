/*
 * Maps each kind of constraint setting to the factory for its editor rows: every constant
 * overrides createRowBuilder to return a fresh builder of its own kind. The configuration classes
 * report their constant through getConstraintType, which ties each configuration to its builder.
 * CONSTRAINT_TYPE is the one constant not returned by any configuration shown here; its builder is
 * for choosing the constraint type itself.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.sections.datatype.ConstraintTypeSelectionRowBuilder;
import com.calnolio.common.ide.sections.datatype.MinMaxConstraintRowBuilder;
import com.calnolio.common.ide.sections.datatype.NumericConstraintRowBuilder;
import com.calnolio.common.ide.sections.datatype.TextLengthDataConstraintRowBuilder;
import com.calnolio.common.ide.sections.datatype.UnicodeDataConstraintRowBuilder;
import com.calnolio.common.ide.sections.datatype.ValueListRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;

public enum ConstraintConfigurationType {
	UNICODE {
		@Override
		public RowBuilder createRowBuilder() {
			return new UnicodeDataConstraintRowBuilder();
		}
	},
	TEXT_LENGTH {
		@Override
		public RowBuilder createRowBuilder() {
			return new TextLengthDataConstraintRowBuilder();
		}
	},
	MIN_MAX {
		@Override
		public RowBuilder createRowBuilder() {
			return new MinMaxConstraintRowBuilder();
		}
	},
	NUMERIC {
		@Override
		public RowBuilder createRowBuilder() {
			return new NumericConstraintRowBuilder();
		}
	},
	VALUE_LIST {
		@Override
		public RowBuilder createRowBuilder() {
			return new ValueListRowBuilder();
		}
		
	},
	CONSTRAINT_TYPE {
		@Override
		public RowBuilder createRowBuilder() {
			return new ConstraintTypeSelectionRowBuilder();
		}
	}
	;
	/**
	 * Each call returns a new builder instance, so callers never share builder state between
	 * constants or calls.
	 */
	public abstract RowBuilder createRowBuilder();
}
