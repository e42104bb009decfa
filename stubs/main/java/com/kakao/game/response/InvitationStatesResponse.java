// Stand-in for the Kakao SDK: the users invited in an event.
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationState;

import java.util.List;

public class InvitationStatesResponse {
	private final int totalCount;
	private final List<InvitationState> invitationStates;

	public InvitationStatesResponse(int totalCount, List<InvitationState> invitationStates) {
		this.totalCount = totalCount;
		this.invitationStates = invitationStates;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<InvitationState> getInvitationStates() {
		return invitationStates;
	}
}
