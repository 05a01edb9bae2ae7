/*
 * Holds the action type enum; the constructor always throws, so this class is never instantiated.
 */
package com.calnolio.common.dom.script.elements.transformers.csv;

public class FileTargetFactory {

	public static enum DATABASE_ACTION_TYPE {
		WRITE_ELEMENT {
			@Override
			public String toString() {
				return "writeElement";
			}
		},
		WRITE_FACTS {
			@Override
			public String toString() {
				return "writeFacts";
			}
		},
        DELETE_FACTS {
            @Override
            public String toString() {
                return "deleteFacts";
            }
        };

		/**
		 * Declared abstract so that every constant must supply its own name.
		 */
		@Override
		abstract public String toString();
	}

	FileTargetFactory() {
		super();
		throw new RuntimeException("don't touch this");
	}
}
