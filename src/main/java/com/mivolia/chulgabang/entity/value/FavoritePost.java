/*
 * Plain bean pairing an address Post with a represent flag and a nullable Long sequence, all read
 * and written through accessors with no logic of their own.
 */
package com.mivolia.chulgabang.entity.value;

public class FavoritePost {
	private Post post;
	private boolean represent;
	private Long seq;

	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	public boolean isRepresent() {
		return represent;
	}

	public void setRepresent(boolean represent) {
		this.represent = represent;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

}
