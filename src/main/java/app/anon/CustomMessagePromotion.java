/*
 * Adapts a CustomMessage to the file commander promotion base class. Title, message and GTM
 * strings come from the message when one is set, and fall back to the base class when the message
 * is null.
 */
package app.anon;

import com.fenlerel.monetization.GoPremiumPromotionFileCommander;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;

public class CustomMessagePromotion extends GoPremiumPromotionFileCommander
{
    public CustomMessage message = null;

    public CustomMessagePromotion(CustomMessage message)
    {
        super(null);
        this.message = message;
    }

    @Override
    public String getGtmString(String id, String locString)
    {
        // Unlike the other overrides, this one returns null rather than a base value when there is
        // no message; locString is ignored and id is looked up in the message payload.
        if(message == null)
            return null;
        return message.getPayloadData(id);
    }

    @Override
    public CharSequence getMessage()
    {
        if(message == null)
            return super.getMessage();
        return message.getAgitationBarMessage();
    }

    @Override
    public CharSequence getTitle()
    {
        // getTitle delegates to getTitle_2, so both entry points return the same text.
        return getTitle_2();
    }

    @Override
    public String getTitle_2()
    {
        if(message == null)
            return super.getTitle_2();
        return message.getTitle();
    }
}
