/*
 * Replacement backend (stubs/): the IC-card service of the replacement server (icCardService),
 * as ICCardService / ICCardServiceClient call it. The card exchanges (the frames that read and
 * write the card's memory through device.operate, and the card layout) belong to the issue
 * "Card reader jobs"; until that logic is written here they answer a failure state.
 */
package stub.backend;

import java.util.List;
import java.util.Map;

class CardOperations {

    private final BackendServer server;

    CardOperations(BackendServer server) {
        this.server = server;
    }

    /**
     * requestReadCardValue {institutionName, cardType, requestJson}: answers responseJson, the
     * next action; operation 255 with the parameters cardNo and cardValue ends the read.
     */
    Map<String, Object> requestReadCardValue(BackendServer.Call call) {
        throw new UnsupportedOperationException("requestReadCardValue: no card logic yet");
    }

    /**
     * requestRechargeICCardValue {institutionName, cardType, tradeNos, requestJson}: answers
     * responseJson, the next action, until the card holds its value plus the orders' amounts.
     */
    Map<String, Object> requestRechargeICCardValue(BackendServer.Call call) {
        throw new UnsupportedOperationException("requestRechargeICCardValue: no card logic yet");
    }

    /** confirmRechargeICCardValue {institutionName, tradeNos}: marks those orders written. */
    Map<String, Object> confirmRechargeICCardValue(BackendServer.Call call) {
        server.orders.markWritten((List<?>) call.args.get("tradeNos"));
        return BackendServer.results();
    }
}
