/*
 * Runs an in-game shop screen where the player gets items, boosts, level unlocks, pet activations
 * and equipment by sending paid text messages. An open method sets itemType and sceneState, loads
 * pricing through loadSmsPricing, and asks for a redraw. After that, update runs once per frame:
 * it rebuilds the panel text when textDirty is set, performs a pending send, and handles keys,
 * while paint draws soft-key labels for the current scene. Confirming moves to scene 4 with
 * sendResult -1, and the message goes out a few updates later. Once sentCounts for the item
 * reaches smsCost, the reward is granted and scene 8 shows success; all of this state is static
 * and shared.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import pay.sms.sdk.core.api.SmsFee;
import pay.sms.sdk.core.api.SmsFeeInfo;

public final class ShopScreen {
    /**
     * Only dispatchSms sets this to -1, and only update's send block turns that into -2 or -3. Its
     * initial 0 matches none of the message cases in update, so the result panel would be empty.
     */
    private static int sendResult;        // 短信发送结果（-3 发送失败，-2 成功，-1 发送中）
    /**
     * Scenes used here: 1 is the item list, 2 and 5 are entered from selectAction, 3 and 9 are
     * purchase confirmation, 4 is sending or result, and 8 is success. Both paint and update
     * switch on this value.
     */
    private static int sceneState;        // 界面状态，范围1~9

    // 菜单项字符串数组（用于弹出窗口）
    private static String[] itemNames = {
            "1万银两",
            "轩辕套装",
            "双倍经验",
            "超级强化石大礼包"
    };

    /**
     * Set by openEquip; when an equipment purchase completes, this object is hidden and its params
     * are cleared.
     */
    private static MapObject equipTarget;   // 对应的装备对象
    /**
     * Holds one of the TYPE_ constants and also indexes sentCounts, so it must stay below that
     * array's length of 25. In scene 1 it is passed to showList as the highlighted row.
     */
    private static int itemType = -1;

    /**
     * Glyph ids handed to Game.glyphCodes by drawMenuIcon; paint picks entries by position, so
     * reordering them changes which label each scene shows.
     */
    private static int[] menuIconIds = {30, 38, 32, 16, 33, 34, 35, 36, 37};

    /**
     * Starts at 2 and is overwritten by loadSmsPricing from the pricing object. It must not be
     * zero, because smsCost divides by it.
     */
    private static int smsUnitPrice = 2;
    // 每种商品已发送的短信条数
    public static byte[] sentCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Chosen in update just before each send: the free payload for an item's first message when a
     * free code exists, the paid payload otherwise.
     */
    private static String pendingCommand;     // 待发送的短信内容
    /**
     * Reset to 0 by dispatchSms and incremented on every update while sendResult is -1. The send
     * fires once it exceeds 1, which is the third update after dispatch, so the sending panel gets
     * drawn first.
     */
    private static int stepCounter = 0;
    /**
     * Shared buffer written by update for scenes 4, 8 and 9 and by buildShopText for scenes 2, 3
     * and 5.
     */
    private static String messageText;        // 界面显示文本
    /**
     * Set by every open method and cleared by every path that leaves the shop.
     */
    public static boolean showing = false;

    // 状态变量
    private static boolean textDirty = true;
    /**
     * Set for salary, stone, gem-slot and discount items in openItem, and for every item in
     * openEquip. Cancelling then closes the whole screen instead of going back to the list. Only
     * finishSpecial and closeScreen clear it, so other open calls keep any earlier true value.
     */
    private static boolean confirmPending = false;

    /**
     * Written by buildEquipDescription and read when an equipment purchase completes. For example,
     * 1009 splits into folder 1009/1000 = 1 and file 1009%1000 = 9.
     */
    private static int itemCode;             // 装备物品编码 = 品名*1000 + 类型
    /**
     * buildEquipDescription resets this to -1, which the description shows as an empty socket and
     * which is passed as-is to addEquipment.
     */
    private static int itemSubCode;          // 凹槽内容编码，-1表示空
    /**
     * Passed to Game.switchScene when the unlock purchase succeeds in scene 8.
     */
    private static int savedSlot;            // 购买成功后切换的场景参数
    /**
     * Passed to Game.switchScene by exitFromSlot when the unlock purchase is abandoned.
     */
    private static int cancelSlot;           // 放弃购买时切换的场景参数
    /**
     * Row of PetData.states that a completed pet purchase updates; -1 means no card was chosen.
     */
    private static int selectedCardIndex = -1;
    /**
     * Cleared before every send; sendSmsText reports success only if it has become 1 by the end.
     */
    private static int smsSent = 0;          // 0 等待，1 成功
    private static String smsAddress;        // 当前短信目标号码
    public static boolean flag = false;

    /**
     * The free and paid codes and payloads, quota, notice and pricing object below are all copied
     * from the SmsFeeInfo by loadSmsPricing. A non-null freeSmsCode means one free message
     * precedes the paid ones, which changes both the message count and the fee wording.
     */
    private static String freeSmsCode;
    private static String freeSmsPayload;
    private static String paidSmsCode;
    private static String paidSmsPayload;
    private static int smsQuota;
    private static String smsNotice;
    private static SmsFeeInfo smsPricing;

    // 类型标识
    private static final int TYPE_SALARY = 0;
    /**
     * Types 0 to 3 line up with the rows of itemNames, so selectAction can use a list index
     * directly as the item type.
     */
    private static final int TYPE_SUIT = 1;
    private static final int TYPE_DOUBLE_EXP = 2;
    private static final int TYPE_STONE = 3;
    private static final int TYPE_UNLOCK = 4;
    private static final int TYPE_RECOVER = 5;
    /**
     * Types 6 to 8 are the pet activations opened by openCard with indexes 1 to 3.
     */
    private static final int TYPE_BINGLING = 6;
    private static final int TYPE_CHIYAN = 7;
    private static final int TYPE_XINGSHEN = 8;
    /**
     * Types 10 to 12 are the equipment items opened by openEquip with kinds 0 to 2; isEquipType
     * tests for exactly these three.
     */
    private static final int TYPE_BINGJIAN = 10;
    private static final int TYPE_CHIJIAN = 11;
    private static final int TYPE_HUNJIAN = 12;
    private static final int TYPE_GEM_SLOT = 17;
    private static final int TYPE_DISCOUNT = 18;
    /**
     * Types 19 to 22 are notices rather than goods; buildShopText gives them only a warning
     * without fee text.
     */
    private static final int TYPE_BAG_FULL = 19;    // 背包空间不足2格
    private static final int TYPE_BAG_FULL3 = 20;   // 背包空间不足3格
    private static final int TYPE_ALREADY_OPEN = 21; // 已开启
    private static final int TYPE_MAX_REACHED = 22;  // 已到上限

    /**
     * 计算当前商品需发送的短信条数
     */
    private static byte smsCost(int itemType) {
        // The message count is price divided by unit price, using integer division. With a unit
        // price of 2, unlock and TYPE_HUNJIAN need 4/2 = 2 messages, and every other type needs
        // 2/2 = 1.
        byte costMsgs;
        switch (itemType) {
            case TYPE_SALARY:
            case TYPE_DOUBLE_EXP:
            case TYPE_STONE:
            case TYPE_RECOVER:
                costMsgs = (byte) (2 / smsUnitPrice);
                break;
            case TYPE_UNLOCK:
            case TYPE_HUNJIAN:
                costMsgs = (byte) (4 / smsUnitPrice);
                break;
            default:
                costMsgs = (byte) (2 / smsUnitPrice);
                break;
        }
        // A free code adds one message, so unlock with a free code needs 2 + 1 = 3. Because
        // freeSmsCode comes from the last pricing load, the result depends on when loadSmsPricing
        // last ran.
        if (freeSmsCode != null) {
            costMsgs += 1; // 需要额外发送1条免费短信
        }
        // update compares this total with sentCounts to decide whether to ask for another message
        // or grant the reward.
        return costMsgs;
    }

    // 开始界面
    public static void openShop() {
        // Opens at the item list with the first entry highlighted.
        textDirty = true;
        showing = true;
        itemType = 0;
        // Pricing must load after itemType is set, because smsCost reads itemType; the same order
        // holds in every open method.
        loadSmsPricing();
        sceneState = 1;
        Game.resetInput();
        Game.redrawNeeded = true;
    }

    // 开启所有关卡
    public static void openSlot(int slot, int cancel) {
        // Keeps both scene parameters so that success and cancel can each leave to a different
        // place.
        savedSlot = slot;
        cancelSlot = cancel;
        textDirty = true;
        showing = true;
        itemType = TYPE_UNLOCK;
        loadSmsPricing();
        // Scene 3 skips the list and goes straight to the confirmation panel for the unlock.
        sceneState = 3;
        Game.resetInput();
        Game.redrawNeeded = true;
    }

    /**
     * @param type
     */
    public static void openItem(int type) {
        textDirty = true;
        showing = true;
        itemType = type;
        sceneState = 3;
        Game.resetInput();
        // Only these four types mark the purchase as standalone, so cancelling closes the screen
        // rather than returning to the list.
        switch (type) {
            case TYPE_SALARY:
            case TYPE_STONE:
            case TYPE_GEM_SLOT:
            case TYPE_DISCOUNT:
                confirmPending = true;
                break;
        }
        loadSmsPricing();
        Game.redrawNeeded = true;
    }

    /**
     * 打开装备商店
     *
     * @param target 匹配的装备对象
     */
    public static void openEquip(MapObject target, int kind) {
        // A kind other than 0, 1 or 2 leaves itemType at its previous value.
        if (kind == 0) itemType = TYPE_BINGJIAN;
        else if (kind == 1) itemType = TYPE_CHIJIAN;
        else if (kind == 2) itemType = TYPE_HUNJIAN;
        // Kept so the success branch in update can hide it and clear its map slot.
        equipTarget = target;
        textDirty = true;
        showing = true;
        loadSmsPricing();
        // Equipment purchases always close the screen when cancelled, not return to the list.
        confirmPending = true;
        sceneState = 3;
        Game.resetInput();
        Game.redrawNeeded = true;
    }

    /**
     * 重置为主菜单
     */
    private static void returnToMain() {
        // Leaves the shop through the game menu: closes it, resets its index to 0 and resumes the
        // game screen. Used for the pet items.
        showing = false;
        GameScreen.menuOpen = false;
        GameScreen.menuIndex = 0;
        Game.resumePending = true;
        GameScreen.getInstance().resume();
        Game.setState(Game.mapState);
    }

    // 激活卡
    public static void openCard(int index) {
        textDirty = true;
        showing = true;
        selectedCardIndex = index;
        // An index other than 1 to 3 leaves itemType at its previous value, although
        // selectedCardIndex still takes the new index.
        if (index == 1) itemType = TYPE_BINGLING;
        else if (index == 2) itemType = TYPE_CHIYAN;
        else if (index == 3) itemType = TYPE_XINGSHEN;
        loadSmsPricing();
        sceneState = 3;
        Game.resetInput();
        Game.redrawNeeded = true;
    }


    /**
     * Exit used after a completed stone purchase opened with confirmPending and after equipment
     * purchases. It refreshes the game screen and closes its menu before switching to map state.
     */
    private static void finishSpecial() {
        confirmPending = false;
        textDirty = false;
        showing = false;
        Game.resumePending = true;
        ((GameScreen) Game.instance().screen).refresh = true;
        ((GameScreen) Game.instance().screen).closeMenu();
        Game.setState(Game.mapState);
    }


    /**
     * Exit that clears the confirm and redraw flags and asks the game screen to close its shop
     * before switching to map state.
     */
    private static void closeScreen() {
        confirmPending = false;
        textDirty = false;
        showing = false;
        Game.resumePending = true;
        ((GameScreen) Game.instance().screen).closeShop();
        Game.setState(Game.mapState);
    }

    /**
     * Public entry to the same exit closeScreen performs.
     */
    public static void close() {
        ShopScreen.closeScreen();
    }

    // 从商店退出返回游戏
    private static void exitToMap() {
        // Exit used when the revive offer is cancelled; it sets Game.exitFlag rather than resuming
        // through the menu.
        textDirty = false;
        showing = false;
        Game.exitFlag = true;
        Game.resetInput();
        Game.setState(Game.mapState);
    }

    // 放弃开启关卡后退出
    private static void exitFromSlot() {
        // Leaves by switching to the scene given by cancelSlot, then resets the menu renderer and
        // input.
        showing = false;
        Game.switchScene(0, cancelSlot);
        Game.setState(Game.mapState);
        MenuRenderer.reset();
        Game.resetInput();
    }


    /**
     * 绘制界面
     *
     * @param g 图形上下文
     */
    public static void paint(Graphics g) {
        // Every scene draws the same background, box and frame. The switch then adds up to two
        // labels through drawMenuIcon, one with offset 0x24 and one with 0x28.
        MenuRenderer.drawBackground(g);
        Game.ui.drawBox(g, 2, 0, 0, 240, 320, 2653542);

        MenuRenderer.drawFrame(g, 0, 0, 239, 319, 657930);

        switch (sceneState) {
            case 1:
                drawMenuIcon(g, menuIconIds[0], 0x24);
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;
            case 2:
                drawMenuIcon(g, menuIconIds[1], 0x24);
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;

            case 3:  // 确认
                drawMenuIcon(g, menuIconIds[1], 0x24);
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;

            case 4:  // 发送结果
                // On failure, scene 4 draws both a retry label and a back label; while sending it
                // draws none, and on success only one.
                if (sendResult == -3) {
                    drawMenuIcon(g, menuIconIds[6], 0x24);
                    drawMenuIcon(g, menuIconIds[3], 0x28);
                    return;
                }
                if (sendResult == -2) {
                    drawMenuIcon(g, menuIconIds[2], 0x28);
                }
                break;

            case 5:
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;

            case 6:
                drawMenuIcon(g, menuIconIds[7], 0x24);
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;
            case 7:
                drawMenuIcon(g, menuIconIds[7], 0x24);
                drawMenuIcon(g, menuIconIds[8], 0x28);
                break;
            case 8:
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;

            case 9:  // 确认
                drawMenuIcon(g, menuIconIds[1], 0x24);
                drawMenuIcon(g, menuIconIds[2], 0x28);
                break;
        }

    }


    public static void update() {
        // Each scene rebuilds its panel only when textDirty is set, then clears the flag, so text
        // is built once per change rather than once per frame.
        if (sceneState == 1) {
            if (textDirty) {
                textDirty = false;
                MenuRenderer.showList(
                        "<道具商店>",
                        itemNames,
                        itemType,
                        0
                );
            }
        } else if (sceneState == 2 || sceneState == 5) {
            if (textDirty) {
                textDirty = false;
                // For notice types 19 to 22 this text is only the warning, because buildShopText
                // adds no fee text for them.
                String wrapped = buildShopText();
                MenuRenderer.showPanel(wrapped, 220, 300, 0, true);
            }
        }

        // 确认购买
        else if (sceneState == 3) {
            if (textDirty) {
                textDirty = false;
                String wrapped = buildShopText();
                MenuRenderer.showPanel(wrapped, 220, 300, 0, true);
            }
        }

        // 短信发送结果
        else if (sceneState == 4 || sceneState == 8) {
            if (textDirty) {
                textDirty = false;
                // Scene 8 also lands here, and sendResult is still -2 then, so it shows the
                // success text with the reminder to save.
                messageText = "";
                switch (sendResult) {
                    case -3:
                        messageText = "`c9de32e" + "`sH" + "操作失败" + "`d";
                        messageText += "\n";
                        break;
                    case -2:
                        messageText = "`c9de32e" + "`sH" + "操作成功" + "`d";
                        messageText += "\n";

                        messageText += "\n`cff0000" + "`sH" + "请注意存档!" + "`d";
                        messageText += "\n";

                        break;
                    case -1:
                        messageText = "`c9de32e" + "`sH" + "发送中..." + "`d";
                        messageText += "\n";

                        messageText += "\n`sH" + "请稍候!" + "`d";
                        messageText += "\n";
                        break;
                }
                MenuRenderer.showPanel(messageText, 220, 300, 0, false);
            }
        }
        // 还需继续发送短信
        else if (sceneState == 9) {
            if (textDirty) {
                textDirty = false;
                // The total fee is the message count times the unit price. For unlock with a free
                // code and a unit price of 2, that is 3 × 2 = 6, and 6 - 2 = 4 is shown because
                // the free message is not charged.
                byte needMsgs = smsCost(itemType);
                int feeNum = needMsgs * smsUnitPrice;

                messageText = "";
                // The prefix and the closing marker added below wrap the whole item text,
                // including the equipment description.
                String prefix = "`c9de32e" + "`sH";
                switch (itemType) {
                    case TYPE_SALARY:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e`sH立即获得1万两\n`d";
                        break;
                    case TYPE_SUIT:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH轩辕套装,\n`sH独一无二的极品装备`d";
                        break;
                    case TYPE_DOUBLE_EXP:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH获得双倍经验附赠双倍金钱\n`sH快速升级，快速致富\n`sH(购买金钱也会变成双倍哟!)`d";
                        break;
                    case TYPE_STONE:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH获得3颗超级强化石\n" +
                                "`sH100%强化成功率装备的福音!`d";
                        break;
                    case TYPE_UNLOCK:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH是否愿意和女孩携手展开奇幻冒险，\n" +
                                "`sH结识神兽，收集神器，\n" +
                                "`sH斩妖除魔，\n`sH(开启所有关卡)`d" + "`d";
                        break;
                    case TYPE_RECOVER:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH立即原地复活,并连升5级" + "`d";
                        break;
                    case TYPE_BINGLING:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH激活寒冰兽，让拥有勇敢品质的神兽助你一臂之力！`d";
                        break;
                    case TYPE_CHIYAN:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH激活烈焰兽，让拥有智慧品质的神兽助你一臂之力！`d";
                        break;
                    case TYPE_XINGSHEN:
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH激活弑神狮，让拥有正义品质的神兽助你一臂之力！`d";
                        break;
                    case TYPE_BINGJIAN:
                    case TYPE_CHIJIAN:
                    case TYPE_HUNJIAN:
                        messageText = "`sH短信点播，您将获取\n" + buildEquipDescription(itemType);
                        break;
                    case TYPE_GEM_SLOT: {
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH开启功能后,强大宝石任你镶嵌！`d";
                        break;
                    }
                    case TYPE_DISCOUNT: {
                        messageText = "`sH短信点播，您将获取\n" + "`c9de32e" +
                                "`sH商店内所有物品一律三折\n`sH三折卡实惠多多!`d";
                        break;
                    }
                    case TYPE_BAG_FULL:
                        messageText = "`cff0000" + "`sH背包空间不足`d";
                        messageText += "\n";
                        messageText += "\n`sH请空出2个以上足够的空间!`d";
                        messageText += "\n";
                        break;
                    case TYPE_BAG_FULL3:
                        messageText = "`cff0000" + "`sH背包空间不足`d";
                        messageText += "\n";
                        messageText += "\n`sH请空出3个以上足够的空间!`d";
                        messageText += "\n";
                        break;
                    case TYPE_ALREADY_OPEN:
                        messageText = "`cff0000" + "`sH已开启`d";
                        messageText += "\n";
                        break;
                    case TYPE_MAX_REACHED:
                        messageText = "`cff0000" + "`sH您等级已达到上限`d";
                        messageText += "\n";
                        break;
                }
                messageText = prefix + messageText + "`d";
                // Same wording as buildFeeText. The remaining count with a free code is smsQuota +
                // 1 - sent: with a quota of 2 and 1 already sent, 2 more are needed.
                if (freeSmsCode != null) {
                    messageText = messageText + "\n需发送" +
                            1 + "条免费短信和" + smsQuota + "条收费短信，" + smsUnitPrice + "元/条，合计" +
                            (feeNum - smsUnitPrice) +
                            "元(不含通信费)，客服电话：010-55550100-100。\n" +
                            smsNotice +
                            "\n您已经发送" + sentCounts[itemType] + "条短信，还需发送" +
                            (smsQuota + 1 - sentCounts[itemType]) + "条短信，第一条免费短信是用来接收免费游戏信息。";
                } else {
                    messageText = messageText + "\n需发送" + smsQuota + "条收费短信，" +
                            smsUnitPrice + "元/条，合计" + feeNum +
                            "元(不含通信费)，客服电话：010-55550100-100。\n" +
                            smsNotice +
                            "\n您已经发送" + sentCounts[itemType] + "条短信，还需发送" +
                            (smsQuota - sentCounts[itemType]) + "条短信。";
                }

                MenuRenderer.showPanel(messageText, 220, 300, 0, false);
            }
        }

        // 间隔1帧后执行短信发送，确保UI先渲染
        if (sendResult == -1) {
            // The delay lets the sending panel show before the blocking send.
            if (stepCounter > 1) {
                // 根据状态设置目标地址和指令
                if (freeSmsCode != null) {
                    // An item's first message goes to the free code when one exists; every later
                    // message goes to the paid code.
                    if (sentCounts[itemType] <= 0) {
                        smsAddress = freeSmsCode;
                        pendingCommand = freeSmsPayload;
                    } else {
                        smsAddress = paidSmsCode;
                        pendingCommand = paidSmsPayload;
                    }
                } else {
                    smsAddress = paidSmsCode;
                    pendingCommand = paidSmsPayload;
                }
                String textToSend = pendingCommand;
                // Forces scene 4 to rebuild its panel with the new result.
                textDirty = true;
                smsSent = 0;
                // The send runs on the update thread and returns only after its 500 ms wait.
                if (ShopScreen.sendSmsText(textToSend)) {
                    sentCounts[itemType]++;
                    // Caps the count at the required total so the remaining-count text never goes
                    // negative.
                    if (sentCounts[itemType] >= smsCost(itemType))
                        sentCounts[itemType] = smsCost(itemType);
                    sendResult = -2;
                    // For unlock, the record is saved after each successful message, and lockTimer
                    // is cleared as soon as all the messages are in.
                    if (itemType == TYPE_UNLOCK) {
                        if (sentCounts[itemType] >= smsCost(itemType)) {
                            Game.lockTimer = 0;
                        }
                        Game.saveRecord("SMS_HYTX_XUNYUAN");
                    }
                } else {
                    // On failure sentCounts is unchanged, so a retry from scene 4 resends the same
                    // message.
                    sendResult = -3;
                }
            }
            stepCounter++;
        }

        // ===== 输入处理 =====
        switch (sceneState) {
            // Scene 1 does no key handling in this method.
            case 1:
                return;
            case 2: // 准备发送短信
                // The first key code confirms and starts a send; the second returns to the list.
                if (Game.keyPressed(131072)) {
                    dispatchSms();
                    return;
                }
                if (Game.keyPressed(262144)) {
                    textDirty = true;
                    sceneState = 1;
                    Game.resetInput();
                    return;
                }
                break;
            // Cancel routing is checked in order: unlock exits through cancelSlot, revive exits to
            // the map, pets return through the game menu, standalone or equipment purchases close
            // the screen, and anything else goes back to the list.
            case 3: // 确认购买
            case 9:
                if (Game.keyPressed(131072)) {
                    dispatchSms();
                    return;
                }
                if (Game.keyPressed(262144)) {
                    if (itemType == TYPE_UNLOCK) {
                        exitFromSlot();
                        return;
                    }
                    if (itemType == TYPE_RECOVER) {
                        exitToMap();
                        return;
                    }
                    if (itemType == TYPE_BINGLING || itemType == TYPE_XINGSHEN || itemType == TYPE_CHIYAN) {
                        returnToMain();
                        return;
                    }
                    if (confirmPending) {
                        closeScreen();
                        return;
                    }
                    if (isEquipType(itemType)) {
                        closeScreen();
                        return;
                    }
                    textDirty = true;
                    sceneState = 1;
                    Game.resetInput();
                    return;
                }
                break;
            // After a failed send, the same keys either retry with dispatchSms or cancel with the
            // routing used in scenes 3 and 9.
            case 4: { // 操作结果
                if (sendResult == -3) { // 发送失败
                    if (Game.keyPressed(131072)) {
                        dispatchSms();
                        return;
                    }
                    if (Game.keyPressed(262144)) {
                        if (itemType == TYPE_UNLOCK) {
                            exitFromSlot();
                            return;
                        }
                        if (itemType == TYPE_RECOVER) {
                            exitToMap();
                            return;
                        }
                        if (itemType == TYPE_BINGLING || itemType == TYPE_XINGSHEN || itemType == TYPE_CHIYAN) {
                            returnToMain();
                            return;
                        }
                        if (confirmPending) {
                            closeScreen();
                            return;
                        }
                        if (isEquipType(itemType)) {
                            closeScreen();
                            return;
                        }
                        textDirty = true;
                        sceneState = 1;
                        Game.resetInput();
                        return;
                    }
                    break;
                }
                // This runs without a key press, in the same update call in which the send
                // succeeded. It either asks for another message in scene 9 or grants the reward
                // and moves to scene 8.
                if (sendResult != -1) {
                    if (sentCounts[itemType] < smsCost(itemType)) {
                        textDirty = true;
                        sceneState = 9;
                        Game.resetInput();
                    } else {
                        // The count is reset before granting, so the same item can be bought again
                        // from zero.
                        sentCounts[itemType] = 0;
                        textDirty = true;
                        sceneState = 8;
                        Game.resetInput();
                        switch (itemType) {
                            case 0: // 发放银两 1万两
                                Game.hero.addMoney(10000);
                                break;
                            case 1: // 轩辕套装
                                Game.hero.addItem(2, 7, 1);
                                Game.hero.addItem(3, 7, 1);
                                break;
                            case 2: // 双倍
                                Game.expRate = 2;
                                Game.moneyRate = 2;
                                break;
                            case 3: // 强化石
                                // The stones are added only if at least three bag slots are free;
                                // otherwise nothing is added, but the purchase still counts as
                                // complete.
                                int bagSlots = Game.hero.freeSlots();
                                if (bagSlots >= 3) {
                                    Game.hero.addItem(4, 9, 1);
                                    Game.hero.addItem(4, 9, 1);
                                    Game.hero.addItem(4, 9, 1);
                                }
                                break;
                            case 4: // 开启所有关卡
                                Game.levelLocked = false;
                                Game.lockTimer = 0;
                                break;
                            case 5: // 复活并连升5级
                                // The level is capped at 99: 96 + 5 = 101 becomes 99, and
                                // attributes, restore and the experience target follow the capped
                                // level.
                                Game.hero.level += 5;
                                if (Game.hero.level >= 99) {
                                    Game.hero.level = 99;
                                }
                                Game.hero.updateAttributes();
                                Game.hero.fullRestore();
                                Game.hero.maxExp = Game.hero.expForLevel(Game.hero.level);
                                break;
                            case 6: // 寒冰兽
                            case 7: // 烈焰兽
                            case 8: // 弑神狮
                                // The pet's state changes only from 2 to 1; any other state is
                                // left as it is.
                                if (selectedCardIndex > -1 && PetData.states[selectedCardIndex][0] == 2) {
                                    PetData.states[selectedCardIndex][0] = 1;
                                }
                                break;
                            case TYPE_BINGJIAN:
                            case TYPE_CHIJIAN:
                            case TYPE_HUNJIAN: {
                                // 获得实体装备
                                Game.hero.addEquipment(itemCode / 1000, itemCode % 1000, 1, 8, itemSubCode);
                                // 移除地图上的装备对象
                                equipTarget.hidden = true;
                                // params[0] = -1 marks the map object as taken, and params[2]
                                // holds its map slot id, where -1 means it has none.
                                equipTarget.params[0] = -1;
                                short slotId = equipTarget.params[2];
                                if (slotId != -1) {
                                    ItemData.mapSlots[slotId] = -1;
                                }
                                break;
                            }
                            case TYPE_GEM_SLOT: {
                                Game.gemSlotOpen = 1;
                                break;
                            }
                            case TYPE_DISCOUNT: {
                                Game.discountOpen = 1;
                                ((GameScreen) Game.instance().screen).updateShop(Game.shopList);
                                break;
                            }
                        }
                    }
                    // Both records are saved after every successful message, whether the item is
                    // complete or not.
                    Game.saveRecord("SMS_HYTX_XUNYUAN");
                    Game.saveRecord(Game.saveKey);
                }
                break;
            }
            case 5:
                // Any key dismisses a notice and returns to the list with the first entry
                // highlighted.
                if (Game.anyKeyPressed()) {
                    textDirty = true;
                    itemType = TYPE_SALARY;
                    sceneState = 1;
                    Game.resetInput();
                    return;
                }
                break;
            case 8: { // 操作完成，显示购买成功
                if (Game.anyKeyPressed()) {
                    // The exit chosen after success depends on how the screen was opened:
                    // standalone stone or salary purchases close, unlock switches to savedSlot,
                    // pets return through the menu, revive resumes play, and plain list purchases
                    // go back to the list.
                    if (itemType == TYPE_STONE && confirmPending) {
                        finishSpecial();
                        break;
                    }
                    if (itemType == TYPE_SALARY && confirmPending) {
                        closeScreen();
                        break;
                    }
                    if (itemType == TYPE_UNLOCK) {
                        // The lock is cleared again here before switching scene, so the unlock
                        // holds even on this path.
                        Game.levelLocked = false;
                        Game.lockTimer = 0;
                        showing = false;
                        Game.switchScene(0, savedSlot);
                        Game.setState(Game.mapState);
                        MenuRenderer.reset();
                        break;
                    }
                    if (itemType == TYPE_BINGLING || itemType == TYPE_XINGSHEN || itemType == TYPE_CHIYAN) {
                        returnToMain();
                    } else if (itemType == TYPE_RECOVER) {
                        textDirty = false;
                        showing = false;
                        // Revive restores the hero, then sets mode 4 and restarts the running
                        // state before returning to the map.
                        Game.revive();
                        Game.mode = 4;
                        Game.setRunning(true);
                        Game.setState(Game.mapState);
                    } else if (itemType == TYPE_GEM_SLOT) {
                        closeScreen();
                    } else if (itemType == TYPE_DISCOUNT) {
                        closeScreen();
                    } else if (itemType == TYPE_BINGJIAN || itemType == TYPE_CHIJIAN || itemType == TYPE_HUNJIAN) {
                        finishSpecial();
                    } else {
                        textDirty = true;
                        sceneState = 1;
                        Game.resetInput();
                        return;
                    }
                }
                break;
            }

        }
    }

    public static void selectAction(int index) {
        // Opens scene 2 for the chosen list row, then checks conditions that turn it into a scene
        // 5 notice. Pricing is not reloaded here, so the fee text uses values from the last open
        // call.
        textDirty = true;
        itemType = index;
        sceneState = 2;
        Game.resetInput();
        switch (itemType) {
            case 1: { // 获取装备
                int bagSlots = Game.hero.freeSlots();
                // The suit adds two items, so at least two free bag slots are required.
                if (bagSlots < 2) {
                    itemType = TYPE_BAG_FULL;
                    sceneState = 5;
                    Game.resetInput();
                    return;
                }
                break;
            }
            case 2: { // 双倍经验
                // If either rate is already doubled, the offer is replaced with the already-active
                // notice.
                if (Game.moneyRate > 1 || Game.expRate > 1) {
                    itemType = TYPE_ALREADY_OPEN;
                    sceneState = 5;
                    Game.resetInput();
                }
                break;
            }
            case 3: { // 强化石
                int bagSlots = Game.hero.freeSlots();
                // The stones need three free bag slots, the same check applied again when they are
                // granted.
                if (bagSlots < 3) {
                    itemType = TYPE_BAG_FULL3;
                    sceneState = 5;
                    Game.resetInput();
                    return;
                }
                break;
            }
            // Row 0 and any other index keep scene 2 with no check.
            default:
                return;
        }
    }

    /**
     * 绘制单个提示文字
     */
    private static void drawMenuIcon(Graphics g, int iconId, int yOffset) {
        // Converts the glyph id to codes and draws them inside the 230 × 310 area with the given
        // vertical offset.
        Game.ui.drawAlignedText(g, Game.glyphCodes(iconId), 1, 5, 5, 230, 310, yOffset, true);
    }

    private static boolean isEquipType(int type) {
        return type == TYPE_BINGJIAN || type == TYPE_CHIJIAN || type == TYPE_HUNJIAN;
    }

    /**
     * 构建装备描述
     *
     * @param type 商品类型
     * @return 描述字符串
     */
    private static String buildEquipDescription(int type) {
        // Besides building text, this sets itemCode and itemSubCode, which the success branch
        // reads. The confirmation panel must therefore be built before a purchase completes, and
        // it is, in scene 3.
        itemCode = 1008;
        itemSubCode = -1;
        // These defaults are used only when type is not one of the three equipment types.
        int folder = 1, file = 14;
        String desc = "";
        String color = "`cffb128";

        if (type == TYPE_BINGJIAN) {
            itemCode = 1008;
            folder = 1008 / 1000;
            file = itemCode % 1000;
            desc = color + "`sH" + ItemData.name(folder, file) + "(+8)" + "`d";
            desc += color + "\n`sH" + "<获得光芒之刃，砍怪如切瓜一般爽快！>";
        } else if (type == TYPE_CHIJIAN) {
            itemCode = 1009;
            folder = 1009 / 1000;
            file = itemCode % 1000;
            desc = color + "`sH" + ItemData.name(folder, file) + "(+8)" + "`d";
            desc += color + "\n`sH" + "<获得传说之刃，成为传说一样的人物，无人可挡！>";
        } else if (type == TYPE_HUNJIAN) {
            itemCode = 1010;
            folder = 1010 / 1000;
            file = itemCode % 1000;
            desc = color + "`sH" + ItemData.name(folder, file) + "(+8)" + "`d";
            desc += color + "\n`sH" + "<获得混沌之刃，以混沌的可怕力量吞噬一切！>";
        }
        color = "`cff00c6";
        short count = ItemData.attrCount(folder, file);
        for (int i = 0; i < count; i++) {
            short baseValue = ItemData.attrValue(folder, file, i);
            // Each attribute shows its base value plus the bonus at enhancement level 8, matching
            // the (+8) label and the level 8 passed to addEquipment.
            int bonus = ItemData.attrBonus(ItemData.attrType(folder, file, i), folder, ItemData.grade(folder, file), 8);
            desc += color + "\n`sH" + GameScreen.attrName(ItemData.attrType(folder, file, i)) + ":";
            desc += (baseValue + bonus) + "`d";
        }
        desc += "\n`sH" + "凹槽:";
        // itemSubCode was reset to -1 above, so the socket always reads as empty here.
        if (itemSubCode == -1) {
            desc += "空`d";
        } else {
            desc += "(" + ItemData.gemName(itemSubCode) + ")";
            folder = itemSubCode / 1000;
            file = itemSubCode % 1000;
            desc += ItemData.gemInfo(folder, file) + "`d";
        }
        return desc;
    }


    /**
     * 构建商店文本
     */
    private static String buildShopText() {
        // Purchasable types get the description plus fee text; notice types get only the warning;
        // a type matching no case returns an empty string.
        messageText = "";
        String color = "`c9de32e";
        switch (itemType) {
            case TYPE_SALARY:
                messageText = "`sH短信点播，您将获取\n" + color + "`sH立即获得1万两\n`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_SUIT:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH轩辕套装,\n`sH独一无二的极品装备`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_DOUBLE_EXP:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH获得双倍经验附赠双倍金钱\n`sH快速升级，快速致富\n`sH(购买金钱也会变成双倍哟!)`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_STONE:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH获得3颗超级强化石\n" +
                        "`sH100%强化成功率装备的福音!`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_UNLOCK:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH是否愿意和女孩携手展开奇幻冒险，\n" +
                        "`sH结识神兽，收集神器，\n" +
                        "`sH斩妖除魔，\n`sH(开启所有关卡)`d" + "`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_RECOVER:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH立即原地复活,并连升5级" + "`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_BINGLING:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH激活寒冰兽，让拥有勇敢品质的神兽助你一臂之力！`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_CHIYAN:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH激活烈焰兽，让拥有智慧品质的神兽助你一臂之力！`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_XINGSHEN:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH激活弑神狮，让拥有正义品质的神兽助你一臂之力！`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_BINGJIAN:
            case TYPE_CHIJIAN:
            case TYPE_HUNJIAN:
                messageText = "`sH短信点播，您将获取\n" + buildEquipDescription(itemType);
                messageText += buildFeeText(itemType);
                break;

            case TYPE_GEM_SLOT:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH开启功能后,强大宝石任你镶嵌！`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_DISCOUNT:
                messageText = "`sH短信点播，您将获取\n" + color +
                        "`sH商店内所有物品一律三折\n`sH三折卡实惠多多!`d";
                messageText += buildFeeText(itemType);
                break;
            case TYPE_BAG_FULL:
                messageText = "`cff0000" + "`sH背包空间不足`d";
                messageText += "\n";
                messageText += "\n`sH请空出2个以上足够的空间!`d";
                messageText += "\n";
                break;
            case TYPE_BAG_FULL3:
                messageText = "`cff0000" + "`sH背包空间不足`d";
                messageText += "\n";
                messageText += "\n`sH请空出3个以上足够的空间!`d";
                messageText += "\n";
                break;
            case TYPE_ALREADY_OPEN:
                messageText = "`cff0000" + "`sH已开启`d";
                messageText += "\n";
                break;
            case TYPE_MAX_REACHED:
                messageText = "`cff0000" + "`sH您等级已达到上限`d";
                messageText += "\n";
                break;
        }

        return messageText;
    }

    private static void dispatchSms() {
        System.getProperty("wireless.messaging.sms.smsc");
        // Only changes state: the message itself is sent from update once the stepCounter delay
        // has passed.
        sceneState = 4;
        Game.resetInput();
        sendResult = -1;
        textDirty = true;
        stepCounter = 0;
        Game.resetInput();
    }

    // ================== 短信发送 ==================
    // 成功返回true，失败返回false
    private static synchronized boolean sendSmsText(String text) {
        MessageConnection msgConn = null;

        try {
            String fullAddress = "sms://" + smsAddress;
            msgConn = (MessageConnection) Connector.open(fullAddress);
            TextMessage msg = (TextMessage) msgConn.newMessage(
                    MessageConnection.TEXT_MESSAGE);
            msg.setAddress(fullAddress);
            msg.setPayloadText(text);
            msgConn.send(msg);
            Thread.sleep(500);
            // Reached only if send returned without throwing.
            smsSent = 1;
        } catch (Exception ex1) {
        } finally {
            try {
                if (msgConn != null) {
                    msgConn.close();
                }
            } catch (Exception ex2) {
            }
        }
        // 成功返回true，失败返回false
        if (smsSent == 1)
            return true;
        else
            return false;
    }

    public static void checkSmsc() {
        System.getProperty("wireless.messaging.sms.smsc");
    }

    /**
     * 生成价格信息文本
     *
     * @param type 商品类型
     * @return 价格提示字符串
     */
    private static String buildFeeText(int type) {
        // Counts come from sentCounts for the current itemType, not for type. Example without a
        // free code: a single required message at 2 per message gives 2, and the remaining count
        // is smsQuota minus the number sent.
        byte needMsgs = smsCost(type);
        int feeNum = needMsgs * smsUnitPrice;
        String text;
        if (freeSmsCode != null) {
            text = "\n需发送" +
                    1 + "条免费短信和" + smsQuota + "条收费短信，" + smsUnitPrice + "元/条，合计" +
                    (feeNum - smsUnitPrice) +
                    "元(不含通信费)，客服电话：010-55550100-100。\n" +
                    smsNotice +
                    "\n您已经发送" + sentCounts[itemType] + "条短信，还需发送" +
                    (smsQuota + 1 - sentCounts[itemType]) + "条短信，第一条免费短信是用来接收免费游戏信息。";
        } else {
            text = "\n需发送" + smsQuota + "条收费短信，" +
                    smsUnitPrice + "元/条，合计" + feeNum +
                    "元(不含通信费)，客服电话：010-55550100-100。\n" +
                    smsNotice +
                    "\n您已经发送" + sentCounts[itemType] + "条短信，还需发送" +
                    (smsQuota - sentCounts[itemType]) + "条短信。";
        }
        return text;
    }

    /**
     * 初始化更多游戏链接与启动logo参数
     */
    public static void initGameConfig() {
        // Sets up the more-games entry and two startup logos, each with type 2 and a white
        // background.
        Game.moreGameMode = 1;
        Game.moreGameUrl = "http://shop.example/wapindex.asp?siteid=1000&classid=1245&path=download/index.asp&sid=";
        Game.logoCount = 2;
        Game.logoIndex = 0;
        Game.logoTypes[0] = 2;
        Game.logoTypes[1] = 2;
        Game.logoColors[0] = 0xffffff;
        Game.logoColors[1] = 0xffffff;

        // The array is sized from logoCount, so logoCount must be set before it and the paths
        // filled in after.
        Game.logoPaths = new String[Game.logoCount];

        Game.logoPaths[0] = "/logo/dangle.png";
        Game.logoPaths[1] = "/logo/hytx.png";
    }

    /**
     * 按当前商品读取计费参数
     */
    private static void loadSmsPricing() {
        // The price argument is the message count times the unit price, both taken from the
        // previous load. For example, a first load for type 0 with no free code gives 1 × 2 = "2".
        byte needMsgs = smsCost(itemType);
        String p1, p2, p3, p4, p6;
        p1 = "497";
        p2 = "052";
        p3 = "00";
        p4 = "000";
        p6 = String.valueOf(needMsgs * smsUnitPrice);
        // The fixed code strings and the price are handed to SmsFee.create, and the returned
        // object supplies every pricing field below.
        smsPricing = SmsFee.create(p1, p2, p3, p4, p6);
        freeSmsCode = smsPricing.freeAddress();
        freeSmsPayload = smsPricing.freeContent();
        paidSmsCode = smsPricing.paidAddress();
        paidSmsPayload = smsPricing.paidContent();
        // The unit price is replaced only after it has been used for the price above, so the new
        // value affects the next load and all fee text.
        smsUnitPrice = smsPricing.unitPrice();
        smsQuota = smsPricing.count();
        smsNotice = smsPricing.notice();
    }
}
