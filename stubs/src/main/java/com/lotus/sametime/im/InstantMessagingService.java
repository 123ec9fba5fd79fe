/*
 * Stand-in for the Sametime Java toolkit's instant-messaging service (the toolkit and the server
 * can't be had here): instant messages through stubs.community.CommunityServer. A user receives
 * IMs once it has registered IM type 1.
 */
package com.lotus.sametime.im;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

import stubs.community.CommunityLink;

public class InstantMessagingService {
	private final STSession session;
	private final List<ImServiceListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Im> ims = new ConcurrentHashMap<>();

	public InstantMessagingService(STSession session) {
		this.session = session;
	}

	void send(Object... fields) {
		((CommunityService) session.getCompApi("com.lotus.sametime.community.STBase")).send(fields);
	}

	public void registerImType(int imType) {
		send("REGIM", imType);
	}

	public void addImServiceListener(ImServiceListener l) {
		listeners.add(l);
	}

	public void removeImServiceListener(ImServiceListener l) {
		listeners.remove(l);
	}

	/** An IM to the partner; open() starts it. */
	public Im createIm(STUser partner, EncLevel encLevel, int imType) {
		// encLevel is ignored here, while the toolkit opens the IM with that encryption level.
		return new Im(this, UUID.randomUUID().toString(), partner, imType);
	}

	void open(Im im) {
		ims.put(im.getId(), im);
		send("IMOPEN", im.getId(), im.getPartner().getName(), im.getType());
	}

	/** Handles an IM event from the community server. */
	public void frame(String op, byte[][] f) {
		String id = CommunityLink.str(f[1]);
		if (op.equals("IMRECEIVED")) {
			String from = CommunityLink.str(f[2]);
			// The type is always 1 in this stub, whereas in the toolkit a received IM keeps the
			// type it was opened with.
			Im im = new Im(this, id, new STUser(new STId(from), from), 1);
			ims.put(id, im);
			for (ImServiceListener l : listeners) {
				l.imReceived(new ImEvent(im, null));
			}
			return;
		}
		Im im = ims.get(id);
		if (im != null) {
			im.event(op, op.equals("IMTEXT") ? CommunityLink.str(f[2]) : null);
		}
	}
}
