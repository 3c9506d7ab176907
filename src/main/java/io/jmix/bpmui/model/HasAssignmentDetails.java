package io.jmix.bpmui.model;

/**
 * Elements holding assignee and candidate settings; this does not extend HasBusinessId.
 */
public interface HasAssignmentDetails {
    /**
     * Details are read and replaced as one object; there are no per-field accessors.
     */
    AssignmentDetailsModel getAssignmentDetails();

    void setAssignmentDetails(AssignmentDetailsModel assignmentDetails);
}
