/*
 * Declares a one-method callback and the value class passed to it, which keeps an XML string, an
 * error text and a process id, sets them once in its constructor and exposes them through getters.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler;

/**
 * Receives the diagram's XML that the browser returns for one request.
 */
public interface BpmnXmlResponseListener {

    void responseReceived(BpmnXmlResponse response);

    /**
     * The fields are protected and have no setters, so only the constructor or a subclass can set
     * them.
     */
    class BpmnXmlResponse {
        protected String xml;
        protected String err;
        protected String processId;

        public BpmnXmlResponse(String xml, String err, String processId) {
            this.xml = xml;
            this.err = err;
            this.processId = processId;
        }

        public String getXml() {
            return xml;
        }

        public String getErr() {
            return err;
        }

        public String getProcessId() {
            return processId;
        }
    }
}
