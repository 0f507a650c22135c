package com.bridania.master.livechat.model;

/**
 * The live chat service's reply to FestApiClientService.postGetUrl (Gson). Nothing reads its
 * fields yet.
 */
public class LiveChatUrlResponse {
}
