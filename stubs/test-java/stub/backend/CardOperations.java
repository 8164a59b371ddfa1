/*
 * Replacement backend (stubs/): the IC-card service of the replacement server (icCardService),
 * as ICCardService / ICCardServiceClient call it, with the card logic. Each answer is the next
 * action (the app's com.ls.artemis.mobile.iccard.action JSON); its Base64 frames, a frame collection
 * the client passes to device.operate, read or write the gas card laid out as stub.reader.CardLayout
 * says, and the client sends the card's answer back in the next request. Operation 255 ends an
 * exchange with the parameters cardNo and cardValue.
 * Read: operation 0 reads the card number and gas value; 1 decodes them and ends.
 * Recharge: 0 reads them; 1 writes the value plus the amounts of the card's paid, unwritten orders
 * of the trade numbers (a trade number is an order's tradeNo or its Alipay serial) and reads back;
 * 2 ends once the card holds that value.
 */
package stub.backend;

import com.ls.artemis.mobile.iccard.action.ICCardAction;
import com.ls.artemis.mobile.iccard.action.ICCardActionUtils;
import com.ls.artemis.mobile.iccard.frame.GeneralCardFrame;
import com.ls.artemis.mobile.iccard.frame.ICCardFrame;
import com.ls.artemis.mobile.iccard.frame.ICCardFrameCollection;
import com.ls.artemis.mobile.iccard.frame.ICCardOperateFrame;
import com.ls.artemis.mobile.iccard.utils.ByteUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import stub.reader.CardLayout;

public class CardOperations {

    private final BackendServer server;
    /** The reader id (M_SN header) of the last card request: the reader the server served. */
    public volatile String reader;

    CardOperations(BackendServer server) {
        this.server = server;
    }

    /**
     * requestReadCardValue {institutionName, cardType, requestJson}: answers responseJson, the
     * next action; operation 255 with the parameters cardNo and cardValue ends the read.
     */
    Map<String, Object> requestReadCardValue(BackendServer.Call call) throws Exception {
        ICCardAction action = action(call);
        if (action.getOperation() == 0) return answer(action, 1, read(new ICCardFrameCollection(CardLayout.CARD_TYPE)));
        return end(action, card(action));
    }

    /**
     * requestRechargeICCardValue {institutionName, cardType, tradeNos, requestJson}: answers
     * responseJson, the next action, until the card holds its value plus the orders' amounts.
     */
    Map<String, Object> requestRechargeICCardValue(BackendServer.Call call) throws Exception {
        ICCardAction action = action(call);
        if (action.getOperation() == 0) return answer(action, 1, read(new ICCardFrameCollection(CardLayout.CARD_TYPE)));
        String[] card = card(action);
        if (action.getOperation() == 2) {
            if (!card[1].equals(action.getParameter(ICCardAction.PAEAMETER_CARD_VALUE))) {
                throw new IllegalStateException("the card does not hold the value written");
            }
            return end(action, card);
        }
        BigDecimal value = new BigDecimal(card[1]);
        for (Map<String, String> order : orders(call, card[0])) value = value.add(new BigDecimal(order.get("amount")));
        byte[] gas = CardLayout.gasBytes(value);
        action.setParameter(ICCardAction.PAEAMETER_CARD_VALUE, CardLayout.gasValue(gas));
        ICCardFrameCollection frames = new ICCardFrameCollection(CardLayout.CARD_TYPE);
        GeneralCardFrame write = frame(ICCardFrame.OPERATE_WRITE_DATA, CardLayout.GAS, 0);
        write.setVerifyPassword(CardLayout.PSC.clone());
        write.setData(gas);
        frames.addFrame(write);
        return answer(action, 2, read(frames));
    }

    /** confirmRechargeICCardValue {institutionName, tradeNos}: marks those orders written. */
    Map<String, Object> confirmRechargeICCardValue(BackendServer.Call call) {
        List<String> tradeNos = new ArrayList<>();
        for (Map<String, String> order : server.orders.all()) {
            if (names(call, order)) tradeNos.add(order.get("tradeNo"));
        }
        server.orders.markWritten(tradeNos);
        return BackendServer.results();
    }

    /** The request's action, for a card of the layout only. */
    private ICCardAction action(BackendServer.Call call) throws Exception {
        reader = call.exchange.getRequestHeaders().getFirst("M_SN");
        int cardType = Integer.parseInt(call.arg("cardType"));
        if ((byte) cardType != CardLayout.CARD_TYPE) throw new IllegalArgumentException("not a gas card: type " + cardType);
        return ICCardActionUtils.fromJson(call.arg("requestJson"), cardType);
    }

    /** The card's paid, unwritten orders of the call's trade numbers; every one must be found. */
    private List<Map<String, String>> orders(BackendServer.Call call, String cardNo) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> order : server.orders.all()) {
            if (order.get("time") == null && cardNo.equals(order.get("cardNo"))
                    && Objects.equals(order.get("institutionNo"), call.arg("institutionName")) && names(call, order)) {
                found.add(order);
            }
        }
        if (found.isEmpty() || found.size() != ((List<?>) call.args.get("tradeNos")).size()) {
            throw new IllegalArgumentException("no paid order of card " + cardNo + " for each of " + call.arg("tradeNos"));
        }
        return found;
    }

    private static boolean names(BackendServer.Call call, Map<String, String> order) {
        List<?> tradeNos = (List<?>) call.args.get("tradeNos");
        return tradeNos.contains(order.get("tradeNo")) || tradeNos.contains(order.get("alipaySerial"));
    }

    /** Adds the frames that read the card number and the gas value. */
    private static ICCardFrameCollection read(ICCardFrameCollection frames) {
        frames.addFrame(frame(ICCardFrame.OPERATE_READ_DATA, CardLayout.CARD_NO, CardLayout.CARD_NO_LENGTH));
        frames.addFrame(frame(ICCardFrame.OPERATE_READ_DATA, CardLayout.GAS, CardLayout.GAS_LENGTH));
        return frames;
    }

    private static GeneralCardFrame frame(byte operate, int address, int length) {
        GeneralCardFrame frame = new GeneralCardFrame(operate);
        frame.setZone(CardLayout.ZONE);
        frame.setAddress(ByteUtils.toLH(address));
        frame.setDateLength(ByteUtils.toLH(length));
        return frame;
    }

    /** The card number and gas value in the card's answer (the last frame at each address). */
    private static String[] card(ICCardAction action) {
        ICCardFrameCollection frames = new ICCardFrameCollection();
        frames.fromBytes(action.getFrameDate());
        String[] card = new String[2];
        for (int i = 0; i < frames.size(); i++) {
            ICCardOperateFrame frame = frames.getFrame(i);
            int address = ByteUtils.formLH(frame.getAddress());
            if (address == CardLayout.CARD_NO) card[0] = new String(frame.getData(), StandardCharsets.US_ASCII);
            if (address == CardLayout.GAS) card[1] = CardLayout.gasValue(frame.getData());
        }
        return card;
    }

    private static Map<String, Object> answer(ICCardAction action, int operation, ICCardFrameCollection frames) {
        action.setOperation(operation);
        action.setFrameDate(frames == null ? null : frames.toBytes());
        return BackendServer.results("responseJson", action.toJson());
    }

    private static Map<String, Object> end(ICCardAction action, String[] card) {
        action.setParameter(ICCardAction.PAEAMETER_CARD_NO, card[0]);
        action.setParameter(ICCardAction.PAEAMETER_CARD_VALUE, card[1]);
        return answer(action, ICCardAction.OPERATION_COMPLETE, null);
    }
}
