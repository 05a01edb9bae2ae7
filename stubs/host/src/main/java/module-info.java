/**
 * The host's client application (stand-in, see IDEClientStart): the module that the IDE starts its programs in
 * ("-m summa_client/..."). The program's code is on the class path; IDEClientStart makes the module read it.
 */
open module summa_client {
	requires java.se;
	requires jdk.unsupported;
}
