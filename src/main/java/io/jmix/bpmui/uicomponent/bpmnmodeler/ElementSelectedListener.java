package io.jmix.bpmui.uicomponent.bpmnmodeler;

/**
 * Receives the element that a user selects on the diagram, with its business object as JSON.
 */
public interface ElementSelectedListener {

    void elementSelected(ElementSelectedEvent event);

    /**
     * The element type and its business object as a JSON string, both stored as received. Nothing
     * here parses or checks the JSON.
     */
    class ElementSelectedEvent {
        protected String elementType;
        protected String businessObjectJson;

        public ElementSelectedEvent(String elementType, String businessObjectJson) {
            this.elementType = elementType;
            this.businessObjectJson = businessObjectJson;
        }

        public String getElementType() {
            return elementType;
        }

        public String getBusinessObjectJson() {
            return businessObjectJson;
        }
    }
}
